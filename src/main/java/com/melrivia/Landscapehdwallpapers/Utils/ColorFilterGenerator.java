package com.melrivia.Landscapehdwallpapers.Utils;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Makes colour filters for the wallpapers.
 */
public class ColorFilterGenerator {

    /**
     * Turns every colour's hue by value degrees (-180 to 180), keeping its luminance.
     */
    public static ColorFilter adjustHue(int value) {
        float angle = (float) Math.toRadians(value);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // luminance weights of red, green and blue
        float lumR = 0.213f;
        float lumG = 0.715f;
        float lumB = 0.072f;
        float[] matrix = new float[]{
                lumR + cos * (1 - lumR) + sin * (-lumR), lumG + cos * (-lumG) + sin * (-lumG), lumB + cos * (-lumB) + sin * (1 - lumB), 0, 0,
                lumR + cos * (-lumR) + sin * (0.143f), lumG + cos * (1 - lumG) + sin * (0.140f), lumB + cos * (-lumB) + sin * (-0.283f), 0, 0,
                lumR + cos * (-lumR) + sin * (-(1 - lumR)), lumG + cos * (-lumG) + sin * (lumG), lumB + cos * (1 - lumB) + sin * (lumB), 0, 0,
                0, 0, 0, 1, 0,
        };
        return new ColorMatrixColorFilter(new ColorMatrix(matrix));
    }
}
