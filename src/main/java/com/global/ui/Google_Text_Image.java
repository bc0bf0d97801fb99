/*
 * Builds rounded-rectangle text drawables, with a random Material color picked on each call, so
 * the same text can come out in different colors; both methods return null if building throws.
 */
package com.global.ui;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

public class Google_Text_Image {

    public static int CHAR_ZERO = 0;
    public static int CHAR_ONE = 1;
    public static int CHAR_TWO = 2;
    public static int CHAR_THREE = 3;
    public static int CHAR_FOUR = 4;

    public static TextDrawable getDrawable(String value,int number_of_char){

        TextDrawable drawable = null;

        //keep at most number_of_char leading characters
        try {
            // With "Android" and 3 this keeps "And"; a null value, or one no longer than the
            // limit, passes through whole. A negative count makes substring throw, and the catch
            // then gives null.
            String text_to_drawable = (value != null && value.length() > number_of_char) ? value.substring(0, number_of_char) : value;

            ColorGenerator generator = ColorGenerator.MATERIAL;
            int color1 = generator.getRandomColor();

            // The rounded rectangle's corner radius is 10.
            TextDrawable.IBuilder builder = TextDrawable.builder().beginConfig().endConfig().roundRect(10);
            drawable = builder.build(text_to_drawable, color1);



        }
        catch (Exception e){

        }
        return drawable;




    }

    /**
     * Like the method above, but the whole string is drawn with no cut.
     */
    public static TextDrawable getDrawable(String value){

        TextDrawable drawable = null;

        try {
            String text_to_drawable = value;

            ColorGenerator generator = ColorGenerator.MATERIAL;
            int color1 = generator.getRandomColor();

            TextDrawable.IBuilder builder = TextDrawable.builder().beginConfig().endConfig().roundRect(10);
            drawable = builder.build(text_to_drawable, color1);



        }
        catch (Exception e){

        }
        return drawable;




    }



}
