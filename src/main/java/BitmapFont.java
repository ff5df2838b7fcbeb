/*
 * Loads a bitmap font from two archive entries (per-glyph pixel data and a shared metrics stream)
 * and draws strings into the inherited pixel buffer. The constructor reads each glyph's size and
 * pixels, then trims the advance of glyphs whose edge columns are nearly empty. The draw methods
 * move a pen left to right by glyph advances: plain, aligned, animated wave, colour-tagged with
 * optional shadow and strikethrough, and a blended variant with seeded horizontal jitter. Tags are
 * five characters, '@' plus three characters plus '@'. Drawing ends in either an opaque fill or an
 * alpha blend, each behind its own clip routine.
 */
import java.util.Random;

public final class BitmapFont extends RasterSurface {

    /**
     * One row-major byte array of width*height per glyph; nonzero bytes are painted and zero bytes
     * leave the target pixel unchanged.
     */
    public byte[][] glyphPixels;
    public int[] glyphWidths;
    public int[] glyphHeights;
    public int[] glyphOffsetX;
    public int[] glyphOffsetY;
    /**
     * Distance the pen moves after each character; both measure methods sum these, so they must
     * agree with what the draw loops add.
     */
    public int[] glyphAdvances;
    /**
     * Tallest glyph among codes below 128; each draw method subtracts it from y before adding a
     * glyph's offset.
     */
    public int lineHeight;
    /**
     * Reseeded on every sparkle draw, so the same seed always gives the same colour and spacing.
     */
    public Random random;
    /**
     * Set or cleared by colourForTag while a tagged string is walked, and reset at the start of
     * each drawTaggedString call.
     */
    public boolean strikethrough;
    // Strings are stored XOR-encoded and decoded once when the class loads
    private static final String[] STRING_TABLE = new String[25];

    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""
        };
        // Entries are decoded in order, so each index in STRING_TABLE matches the one the
        // constructor and colourForTag refer to.
        for(int i = 0; i < encoded.length; i++)
            STRING_TABLE[i] = decode(encoded[i]);
    }

    /**
     * XORs each character with a key that cycles every five positions; XOR undoes itself, so one
     * routine serves both ways. Interning lets equal results share one instance.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            int key;
            // For example, i = 7 gives 7 % 5 = 2 and key 39.
            switch(i % 5) {
            case 0:
                key = 43;
                break;
            case 1:
                key = 64;
                break;
            case 2:
                key = 39;
                break;
            case 3:
                key = 4;
                break;
            default:
                key = 95;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * A failure at any step is rethrown unchecked with its cause. extended chooses which glyph
     * supplies the width of the space.
     */
    public BitmapFont(boolean extended, String name, ResourceArchive archive) {
        try {
            int glyphCount = 256;
            // For these two names only codes 0 to 57 exist, so callers must not pass a character
            // of 58 or above to this font.
            if(name.equals(STRING_TABLE[23]) || name.equals(STRING_TABLE[21]))
                glyphCount = 58;
            glyphPixels = new byte[glyphCount][];

            glyphWidths = new int[glyphCount];
            glyphHeights = new int[glyphCount];
            glyphOffsetX = new int[glyphCount];
            glyphOffsetY = new int[glyphCount];
            glyphAdvances = new int[glyphCount];
            random = new Random();
            strikethrough = false;
            StreamReader s = new StreamReader(archive.findEntry(name + STRING_TABLE[22]));
            StreamReader metrics = new StreamReader(archive.findEntry(STRING_TABLE[24]));
            // The pixel stream's first unsigned short locates this font in the metrics stream, and
            // four more bytes are skipped before a count byte.
            metrics.position = s.readUnsignedShort() + 4;
            int fileIndex = metrics.readUnsignedByte();
            // Skips 3 * (n - 1) bytes; n = 3 skips 6, while 0 and 1 skip none.
            if(fileIndex > 0)
                metrics.position += 3 * (fileIndex - 1);
            // Each glyph takes seven metrics bytes (two offset bytes, two shorts, a type byte) and
            // width*height pixel bytes, so both streams stay aligned only if every glyph is read
            // in order.
            for(int glyph = 0; glyph < glyphCount; glyph++) {
                glyphOffsetX[glyph] = metrics.readUnsignedByte();
                glyphOffsetY[glyph] = metrics.readUnsignedByte();
                int width = glyphWidths[glyph] = metrics.readUnsignedShort();
                int height = glyphHeights[glyph] = metrics.readUnsignedShort();
                int pixelType = metrics.readUnsignedByte();
                int size = width * height;
                glyphPixels[glyph] = new byte[size];
                // Type 0 is stored row by row. Type 1 is stored column by column and is transposed
                // into the row-major index. Any other type reads no bytes and leaves the glyph
                // blank.
                if(pixelType == 0) {
                    for(int pixel = 0; pixel < size; pixel++)
                        glyphPixels[glyph][pixel] = s.readByte();
                } else
                if(pixelType == 1) {
                    for(int w = 0; w < width; w++) {
                        for(int h = 0; h < height; h++)
                            glyphPixels[glyph][w + h * width] = s.readByte();

                    }

                }
                // Only the first 128 codes affect the line height.
                if(height > lineHeight && glyph < 128)
                    lineHeight = height;
                // Starts with one pixel of padding on each side, giving an advance of width + 2.
                glyphOffsetX[glyph] = 1;
                glyphAdvances[glyph] = width + 2;
                // Sums the leftmost column from row height/7 down. If the total is at most
                // height/7 the column counts as empty, so the left padding and one advance unit
                // are dropped. For height 14, rows 2 to 13 are summed against a threshold of 2.
                int occupied = 0;
                for(int row = height / 7; row < height; row++)
                    occupied += glyphPixels[glyph][row * width];

                if(occupied <= height / 7) {
                    glyphAdvances[glyph]--;
                    glyphOffsetX[glyph] = 0;
                }
                occupied = 0;
                // Same test on the rightmost column, index width - 1. A glyph of height 0 passes
                // both tests and ends with an advance equal to its width.
                for(int row = height / 7; row < height; row++)
                    occupied += glyphPixels[glyph][(width - 1) + row * width];

                if(occupied <= height / 7)
                    glyphAdvances[glyph]--;
            }

            // a 58-glyph font has neither 'I' nor 'i' to give the space its width
            if(glyphCount > 105) {
                // Runs after the loop so the copied advance is already trimmed.
                if(extended)
                    glyphAdvances[' '] = glyphAdvances['I'];
                else
                    glyphAdvances[' '] = glyphAdvances['i'];
            }
        }
        catch(Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Starts at x minus the full width so the text ends at x.
     */
    public void drawStringRight(String s, int x, int rgb, int y) {
        drawStringLeft(rgb, s, y, x - measureWidth(s));
    }

    public void drawStringCentred(int rgb, String s, int y, int xMiddle) {
        drawStringAligned(rgb, s, y, xMiddle, true);
    }

    public void drawStringAligned(int rgb, String s, int y, int x, boolean centred) {
        // Half the width is truncated by integer division; a width of 37 shifts the start left by
        // 18.
        drawStringLeft(rgb, s, y, centred ? x - measureWidth(s) / 2 : x);
    }

    public void drawStringCentredShadowed(int rgb, int xMiddle, String s, int y, boolean shadow) {
        // Centres on the tagged width so tags do not push the text off centre.
        drawTaggedString(shadow, xMiddle - measureTaggedWidth(s) / 2, rgb, s, y);
    }

    public void drawStringShadowed(int rgb, int x, String s, int y, boolean shadow) {
        drawTaggedString(shadow, x, rgb, s, y);
    }

    /**
     * Skips every five-character '@...@' sequence, known tag or not, exactly as the tagged draw
     * methods do, so measured and drawn widths agree. Null gives 0.
     */
    public int measureTaggedWidth(String s) {
        if(s == null)
            return 0;
        int width = 0;
        for(int i = 0; i < s.length(); i++)
            if(s.charAt(i) == '@' && i + 4 < s.length() && s.charAt(i + 4) == '@')
                i += 4;
            else
                width += glyphAdvances[s.charAt(i)];

        return width;
    }

    /**
     * Counts every character, '@' included, so it suits only strings drawn untagged.
     */
    public int measureWidth(String s) {
        if(s == null)
            return 0;
        int width = 0;
        for(int i = 0; i < s.length(); i++)
            width += glyphAdvances[s.charAt(i)];

        return width;
    }

    /**
     * Spaces are not painted but still advance the pen.
     */
    public void drawStringLeft(int rgb, String s, int y, int x) {
        if(s == null)
            return;
        y -= lineHeight;
        for(int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if(c != ' ')
                drawGlyphClipped(glyphPixels[c], x + glyphOffsetX[c], y + glyphOffsetY[c], glyphWidths[c], glyphHeights[c], rgb);
            x += glyphAdvances[c];
        }

    }

    /**
     * Centred on x. Each glyph moves vertically by 5 * sin(i/2 + waveAngle/5), truncated toward
     * zero, so within ±5 pixels; raising waveAngle by 5 shifts the phase by one radian.
     */
    public void drawWaveString(int rgb, String s, int x, int waveAngle, int y) {
        if(s == null)
            return;
        x -= measureWidth(s) / 2;
        y -= lineHeight;
        for(int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if(c != ' ')
                drawGlyphClipped(glyphPixels[c], x + glyphOffsetX[c], y + glyphOffsetY[c] + (int)(Math.sin(i / 2D + waveAngle / 5D) * 5D), glyphWidths[c], glyphHeights[c], rgb);
            x += glyphAdvances[c];
        }

    }

    /**
     * Offsets both axes with sines of different frequency (i/5 horizontally, i/3 vertically), so
     * glyphs trace a loose loop instead of a vertical wave.
     */
    public void drawWobbleString(int x, String s, int waveAngle, int y, int rgb) {
        if(s == null)
            return;
        x -= measureWidth(s) / 2;
        y -= lineHeight;
        for(int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if(c != ' ')
                drawGlyphClipped(glyphPixels[c], x + glyphOffsetX[c] + (int)(Math.sin(i / 5D + waveAngle / 5D) * 5D), y + glyphOffsetY[c] + (int)(Math.sin(i / 3D + waveAngle / 5D) * 5D), glyphWidths[c], glyphHeights[c], rgb);
            x += glyphAdvances[c];
        }

    }

    public void drawAmplitudeWaveString(int waveAmplitude, String s, int waveAngle, int y, int x, int rgb) {
        if(s == null)
            return;
        // A larger waveAmplitude flattens the wave: 16 gives 5, and 56 or more clamps to 0,
        // drawing the text flat. Here waveAngle enters the sine directly in radians.
        double amplitude = 7D - waveAmplitude / 8D;
        if(amplitude < 0.0D)
            amplitude = 0.0D;
        x -= measureWidth(s) / 2;
        y -= lineHeight;
        for(int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if(c != ' ')
                drawGlyphClipped(glyphPixels[c], x + glyphOffsetX[c], y + glyphOffsetY[c] + (int)(Math.sin(i / 1.5D + waveAngle) * amplitude), glyphWidths[c], glyphHeights[c], rgb);
            x += glyphAdvances[c];
        }

    }

    /**
     * A recognised colour tag changes the colour for the rest of the string; unrecognised tags are
     * skipped without drawing.
     */
    public void drawTaggedString(boolean shadow, int x, int rgb, String s, int y) {
        strikethrough = false;
        int startX = x;
        if(s == null)
            return;
        y -= lineHeight;
        for(int i = 0; i < s.length(); i++)
            if(s.charAt(i) == '@' && i + 4 < s.length() && s.charAt(i + 4) == '@') {
                int rgbFound = colourForTag(s.substring(i + 1, i + 4));
                if(rgbFound != -1)
                    rgb = rgbFound;
                i += 4;
            } else {
                char c = s.charAt(i);
                if(c != ' ') {
                    // The black shadow is drawn one pixel down and right before the glyph, so the
                    // glyph covers most of it.
                    if(shadow)
                        drawGlyphClipped(glyphPixels[c], x + glyphOffsetX[c] + 1, y + glyphOffsetY[c] + 1, glyphWidths[c], glyphHeights[c], 0);
                    drawGlyphClipped(glyphPixels[c], x + glyphOffsetX[c], y + glyphOffsetY[c], glyphWidths[c], glyphHeights[c], rgb);
                }
                x += glyphAdvances[c];
            }

        // Uses the strikethrough state left by the last tag read, drawing across the pen distance
        // x - startX at 70% of lineHeight below the raised y; lineHeight 10 puts it 7 rows down.
        if(strikethrough)
            fillRect(y + (int)(lineHeight * 0.7D), 0x800000, x - startX, startX);
    }

    /**
     * Tags are handled as in drawTaggedString, but no strikethrough is drawn and the flag is not
     * reset here.
     */
    public void drawSparkleString(int x, int rgb, String s, int seed, int y) {
        if(s == null)
            return;
        random.setSeed(seed);
        // nextInt() & 0x1f is 0 to 31, so the blend weight lies between 192 and 223.
        int effectRgb = 192 + (random.nextInt() & 0x1f);
        y -= lineHeight;
        for(int i = 0; i < s.length(); i++)
            if(s.charAt(i) == '@' && i + 4 < s.length() && s.charAt(i + 4) == '@') {
                int tagRgb = colourForTag(s.substring(i + 1, i + 4));
                if(tagRgb != -1)
                    rgb = tagRgb;
                i += 4;
            } else {
                char c = s.charAt(i);
                if(c != ' ') {
                    // A black shadow blended at 192/256 darkens the background under the offset
                    // glyph rather than covering it.
                    drawGlyphColoured(192, x + glyphOffsetX[c] + 1, glyphPixels[c], glyphWidths[c], y + glyphOffsetY[c] + 1, glyphHeights[c], 0);
                    drawGlyphColoured(effectRgb, x + glyphOffsetX[c], glyphPixels[c], glyphWidths[c], y + glyphOffsetY[c], glyphHeights[c], rgb);
                }
                x += glyphAdvances[c];
                // About one character in four gets an extra pixel of spacing, taken from the
                // seeded generator.
                if((random.nextInt() & 3) == 0)
                    x++;
            }

    }

    /**
     * Compares the three tag characters against table entries and returns a 24-bit colour on the
     * first match. Two entries only set or clear strikethrough and fall through to -1, so the
     * caller keeps its colour. Black is 0, so -1 alone means no colour.
     */
    private int colourForTag(String tag) {
        if(tag.equals(STRING_TABLE[0]))
            return 0x336699;
        if(tag.equals(STRING_TABLE[1]))
            return 0xff80;
        if(tag.equals(STRING_TABLE[4]))
            return 0xff0000;
        if(tag.equals(STRING_TABLE[20]))
            return 0xff00;
        if(tag.equals(STRING_TABLE[12]))
            return 0xff;
        if(tag.equals(STRING_TABLE[18]))
            return 0xffff00;
        if(tag.equals(STRING_TABLE[19]))
            return 0xffff;
        if(tag.equals(STRING_TABLE[9]))
            return 0xff00ff;
        if(tag.equals(STRING_TABLE[17]))
            return 0xffffff;
        if(tag.equals(STRING_TABLE[5]))
            return 0;
        if(tag.equals(STRING_TABLE[14]))
            return 0xff9040;
        if(tag.equals(STRING_TABLE[6]))
            return 0x800000;
        if(tag.equals(STRING_TABLE[10]))
            return 0x80;
        if(tag.equals(STRING_TABLE[11]))
            return 0xffb000;
        if(tag.equals(STRING_TABLE[7]))
            return 0xff7000;
        if(tag.equals(STRING_TABLE[8]))
            return 0xff3000;
        if(tag.equals(STRING_TABLE[15]))
            return 0xc0ff00;
        if(tag.equals(STRING_TABLE[3]))
            return 0x80ff00;
        if(tag.equals(STRING_TABLE[13]))
            return 0x40ff00;
        if(tag.equals(STRING_TABLE[16]))
            strikethrough = true;
        if(tag.equals(STRING_TABLE[2]))
            strikethrough = false;
        return -1;
    }

    /**
     * Trims the glyph rectangle to the inherited clip bounds before the unchecked fill. dstStep
     * starts as stride - width so that, after one row is written, it lands on the next row.
     * Example: dstX three pixels left of clipLeft with width 10 gives width 7, both starts move by
     * 3, and each row skips 3 extra on both sides.
     */
    private void drawGlyphClipped(byte[] glyph, int dstX, int dstY, int glyphWidth, int glyphHeight, int rgb) {
        int dstIndex = dstX + dstY * stride;
        int dstStep = stride - glyphWidth;
        int srcStep = 0;
        int srcIndex = 0;
        if(dstY < clipTop) {
            int clipOffset = clipTop - dstY;
            glyphHeight -= clipOffset;
            dstY = clipTop;
            srcIndex += clipOffset * glyphWidth;
            dstIndex += clipOffset * stride;
        }
        // For dstY 95, height 10 and clipBottom 100, the height becomes 5.
        if(dstY + glyphHeight >= clipBottom)
            glyphHeight -= (dstY + glyphHeight) - clipBottom;
        if(dstX < clipLeft) {
            int clipOffset = clipLeft - dstX;
            glyphWidth -= clipOffset;
            dstX = clipLeft;
            srcIndex += clipOffset;
            dstIndex += clipOffset;
            srcStep += clipOffset;
            dstStep += clipOffset;
        }
        if(dstX + glyphWidth >= clipRight) {
            int clipOffset = (dstX + glyphWidth) - clipRight;
            glyphWidth -= clipOffset;
            srcStep += clipOffset;
            dstStep += clipOffset;
        }
        // A glyph wholly outside the clip draws nothing.
        if(glyphWidth <= 0 || glyphHeight <= 0)
            return;
        fillGlyphPixels(pixels, glyph, rgb, srcIndex, dstIndex, glyphWidth, glyphHeight, dstStep, srcStep);
    }

    /**
     * Unrolls each row by four. width >> 2 groups and width & 3 leftovers are counted up from
     * negative to zero; width 7 gives one group of four and three single pixels. Nonzero bytes
     * write colour opaquely.
     */
    private void fillGlyphPixels(int target[], byte src[], int colour, int srcIndex, int destIndex, int width, int height, int destStride, int srcStride) {
        int quarterWidth = -(width >> 2);
        width = -(width & 3);
        for(int startY = -height; startY < 0; startY++) {
            for(int startX = quarterWidth; startX < 0; startX++) {
                if(src[srcIndex++] != 0)
                    target[destIndex++] = colour;
                else
                    destIndex++;
                if(src[srcIndex++] != 0)
                    target[destIndex++] = colour;
                else
                    destIndex++;
                if(src[srcIndex++] != 0)
                    target[destIndex++] = colour;
                else
                    destIndex++;
                if(src[srcIndex++] != 0)
                    target[destIndex++] = colour;
                else
                    destIndex++;
            }

            for(int startX = width; startX < 0; startX++)
                if(src[srcIndex++] != 0)
                    target[destIndex++] = colour;
                else
                    destIndex++;

            destIndex += destStride;
            srcIndex += srcStride;
        }

    }

    /**
     * Same clipping as drawGlyphClipped, ending in a blend instead of an opaque fill.
     */
    private void drawGlyphColoured(int alpha, int dstX, byte[] glyph, int glyphWidth, int dstY, int glyphHeight, int rgb) {
        int dstIndex = dstX + dstY * stride;
        int dstStep = stride - glyphWidth;
        int srcStep = 0;
        int srcIndex = 0;
        if(dstY < clipTop) {
            int clipOffset = clipTop - dstY;
            glyphHeight -= clipOffset;
            dstY = clipTop;
            srcIndex += clipOffset * glyphWidth;
            dstIndex += clipOffset * stride;
        }
        if(dstY + glyphHeight >= clipBottom)
            glyphHeight -= (dstY + glyphHeight) - clipBottom;
        if(dstX < clipLeft) {
            int clipOffset = clipLeft - dstX;
            glyphWidth -= clipOffset;
            dstX = clipLeft;
            srcIndex += clipOffset;
            dstIndex += clipOffset;
            srcStep += clipOffset;
            dstStep += clipOffset;
        }
        if(dstX + glyphWidth >= clipRight) {
            int clipOffset = (dstX + glyphWidth) - clipRight;
            glyphWidth -= clipOffset;
            srcStep += clipOffset;
            dstStep += clipOffset;
        }
        if(glyphWidth <= 0 || glyphHeight <= 0)
            return;
        blendGlyph(glyph, glyphHeight, dstIndex, pixels, srcIndex, glyphWidth, srcStep, dstStep, rgb, alpha);
    }

    private void blendGlyph(byte[] glyph, int glyphHeight, int dstIndex, int[] dstPixels, int srcIndex, int glyphWidth, int srcStep, int dstStep, int rgb, int alpha) {
        // Red and blue are scaled together in one multiply and green on its own, with masks that
        // keep channels from spilling into each other, giving rgb * alpha / 256. The pixel's old
        // value is weighted by 256 - alpha, so alpha 192 gives 75% colour and 25% background.
        int alpha1 = ((rgb & 0xff00ff) * alpha & 0xff00ff00) + ((rgb & 0xff00) * alpha & 0xff0000) >> 8;
        int alpha2 = 256 - alpha;
        for(int startY = -glyphHeight; startY < 0; startY++) {
            for(int startX = -glyphWidth; startX < 0; startX++)
                if(glyph[srcIndex++] != 0) {
                    int src = dstPixels[dstIndex];
                    dstPixels[dstIndex++] = (((src & 0xff00ff) * alpha2 & 0xff00ff00) + ((src & 0xff00) * alpha2 & 0xff0000) >> 8) + alpha1;
                } else {
                    dstIndex++;
                }

            dstIndex += dstStep;
            srcIndex += srcStep;
        }

    }

}
