// Stand-in for the harmony java.awt port used with iText on Android (harmony.java.awt),
// written for this project.
package harmony.java.awt;

/** A java.awt.Color, so it can be handed to iText methods taking java.awt.Color. */
public class Color extends java.awt.Color {
    public Color(int r, int g, int b) {
        super(r, g, b);
    }

    public Color(int rgb) {
        super(rgb);
    }
}
