/*
 * Holds a font face name and an optional file name, joining them as face name, "!!!/fonts/" and
 * file name only when a file name is present.
 */
package com.syrevan.epubtest;

class CustomFont {
    CustomFont(String faceName, String fileName)
    {
        fontFaceName = faceName;
        fontFileName = fileName;
    }
    public String getFullName()
    {
        String fullName = fontFaceName;
        
        if (fontFileName!=null && !fontFileName.isEmpty())
        {
            fullName = fontFaceName+"!!!/fonts/"+fontFileName;
        }
        
        return fullName;
    }
    
    public String fontFaceName;
    public String fontFileName;
}
