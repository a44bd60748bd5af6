package com.fenmetix.pba2;

public class Album {
    public static final String TABLE = "Album";

    // Column to store in Album table
    public static final String KEY_NAME = "name";
    public static final String KEY_COVER_IMG = "coverImg";
    public static final String KEY_PHOTOS = "photos"; //this will store a list of photo's url as a string, with a separator
    public static final String KEY_ID = "id";
    public static final String KEY_NUMPHOTOS = "numPhotos";

    //A separator to convert array input into string to save to sqlite DB, and reverse to trieve from DB
    private static final String strSeparator = ",";
    public int id;
    public String name;
    public String coverImg;
    public String photosSerial;
    public String[] arrPhotos;
    public int numPhotos;


    //parse array to string for saving into SQLite
    public String convertArray2String(String[] arrString) {
        // For example, {"a","b"} becomes "a,b" and an empty array becomes "".
        String result = "";
        for (int i = 0; i < arrString.length; i++) {
            result += arrString[i];
            if (i < arrString.length - 1) {
                result += strSeparator;
            }
        }
        return result;
    }
    //convert the string in DB to array
    public String[] convertString2Array(String stringArr) {
        // "".split(",") gives one empty element, so an empty list reads back with length 1.
        return stringArr.split(strSeparator);
    }
}
