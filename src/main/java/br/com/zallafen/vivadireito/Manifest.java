/*
 * Holds the app's own permission name as a string constant that code can reference.
 */
package br.com.zallafen.vivadireito;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "br.com.zallafen.vivadireito.permission.C2D_MESSAGE";
  }
}
