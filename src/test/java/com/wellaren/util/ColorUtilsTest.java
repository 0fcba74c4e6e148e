/*
 * Checks that getContrastColor picks white for dark colors and black for light ones, including
 * pure white.
 */
package com.wellaren.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;

public class ColorUtilsTest {

    @Test
    public void contrastIsWhiteOnDarkAndBlackOnLight() {
        assertEquals(Color.WHITE, ColorUtils.getContrastColor(0xFF37474F));
        assertEquals(Color.WHITE, ColorUtils.getContrastColor(0xFF0D47A1));
        // This yellow is bright enough to need black text.
        assertEquals(Color.BLACK, ColorUtils.getContrastColor(0xFFFFEB3B));
        assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.WHITE));
    }
}
