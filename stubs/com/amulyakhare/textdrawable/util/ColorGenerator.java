// Small replacement for the TextDrawable library's ColorGenerator, as this app calls it: MATERIAL,
// here a short palette of its own (darkish tones that white letters read well on), and a random
// pick from it.
package com.amulyakhare.textdrawable.util;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ColorGenerator {

    public static ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
            0xff3a6ea5, 0xff2f8a5e, 0xffb0463c, 0xff7a4f9e, 0xffb8722c, 0xff4b5d6e));

    private final List<Integer> colors;
    private final Random random = new Random(System.currentTimeMillis());

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    public int getRandomColor() {
        return colors.get(random.nextInt(colors.size()));
    }
}
