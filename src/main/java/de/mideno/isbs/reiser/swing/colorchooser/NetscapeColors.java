/*
 * Builds a fixed table of named colors, keyed by lowercase name, and exposes it both by name and
 * by a zero-based position. init() fills a LinkedHashMap and then copies its key order into a
 * list, so position i in the list and the i-th map entry always agree. Callers usually share the
 * one instance from getInstance(), though the public constructor builds independent copies.
 * getContrastingColor picks black or white text for a given background with a weighted integer
 * brightness test.
 */
package de.mideno.isbs.reiser.swing.colorchooser;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class NetscapeColors {

  /**
   * Name-to-color table; LinkedHashMap keeps each name at the position where it was first put,
   * which the index-based getters rely on.
   */
  private final LinkedHashMap<String,Color> colorsMap = new LinkedHashMap<>();
  /**
   * Names in map iteration order, rebuilt at the end of init(); it supplies the numeric index that
   * getName and getColor(int) use.
   */
  private final ArrayList<String> colorNamesArray = new ArrayList<>();

  /**
   * Created when the class initializes; the instance fields above are set before the constructor
   * body calls init(), so both collections exist when it fills them.
   */
  private static final NetscapeColors SINGLETON = new NetscapeColors();

  public static NetscapeColors getInstance(){
    return SINGLETON;
  }

  /**
   * Each construction fills its own table, so a separately built instance shares no state with the
   * shared one.
   */
  public NetscapeColors(){
    init();
  }

  /**
   * Valid indexes run from 0 to getSize() - 1; anything else makes the ArrayList throw
   * IndexOutOfBoundsException.
   */
  public String getName(int index) {
    return colorNamesArray.get(index);
  }

  /**
   * Resolves the index to a name first, then looks the name up, so it has the same index range as
   * getName.
   */
  public Color getColor(int index) {
    return colorsMap.get(getName(index));
  }

  /**
   * Lookup is exact and case-sensitive; a name not in the table, such as "Red", yields null.
   */
  public Color getColor(String name){
    return colorsMap.get(name);
  }

  /**
   * Counts distinct names; the repeated puts of "lime" and "red" add no extra entries.
   */
  public int getSize(){
    return colorNamesArray.size();
  }
  
  /**
   * An out-of-range index fails in getName before any color is tested.
   */
  public Color getContrastingColor(int i){
    return getContrastingColor(getColor(i));
  }
  
  /**
   * Weights green most, then red, then blue, each divided with integer truncation: white gives
   * 255/9 + 255/3 + 255/2 = 28 + 85 + 127 = 240, which reaches the threshold, so black is
   * returned; pure red sums 85 and pure blue 28, both below it, so white is returned. A null color
   * throws NullPointerException.
   */
  public Color getContrastingColor(Color color){
    // Threshold on the weighted sum, whose largest possible value is 240; gray 0x808080 sums 14 +
    // 42 + 64 = 120 and gets black, navy 0x000080 sums 14 and gets white.
    int TH = 100;
    if ((color.getBlue()/9) + (color.getRed()/3) + (color.getGreen()/2) >= TH){
      return Color.BLACK;
    }
    return Color.WHITE;
  }

  private void init(){
    // Clearing first lets init() run again without leaving stale entries.
    colorsMap.clear();

    // Insertion order here becomes the index order seen through getName, so "red" is index 0.
    colorsMap.put("red",                new Color(0xff0000));

    colorsMap.put("yellow",             new Color(0xffff00));

    colorsMap.put("lime",               new Color(0x00ff00));

    colorsMap.put("cyan",               new Color(0x00ffff));

    colorsMap.put("blue",               new Color(0x0000ff));

    colorsMap.put("magenta",            new Color(0xff00ff));

    colorsMap.put("white",              new Color(0xffffff));

    colorsMap.put("whitesmoke",         new Color(0xf5f5f5));

    colorsMap.put("gainsboro",          new Color(0xdcdcdc));

    colorsMap.put("lightgrey",          new Color(0xd3d3d3));

    colorsMap.put("silver",             new Color(0xc0c0c0));

    colorsMap.put("darkgray",           new Color(0xa9a9a9));

    colorsMap.put("gray",               new Color(0x808080));

    colorsMap.put("dimgray",            new Color(0x696969));

    colorsMap.put("black",              new Color(0x000000));

    colorsMap.put("darkslategray",      new Color(0x2f4f4f));

    colorsMap.put("slategray",          new Color(0x708090));

    colorsMap.put("lightslategray",     new Color(0x778899));

    colorsMap.put("steelblue",          new Color(0x4682b4));

    colorsMap.put("royalblue",          new Color(0x4169e1));

    colorsMap.put("cornflowerblue",     new Color(0x6495ed));

    colorsMap.put("lightsteelblue",     new Color(0xb0c4de));

    colorsMap.put("mediumslateblue",    new Color(0x7b68ee));

    colorsMap.put("slateblue",          new Color(0x6a5acd));

    colorsMap.put("darkslateblue",      new Color(0x483d8b));

    colorsMap.put("midnightblue",       new Color(0x191970));

    colorsMap.put("navy",               new Color(0x000080));

    colorsMap.put("darkblue",           new Color(0x00008b));

    colorsMap.put("mediumblue",         new Color(0x0000cd));

    colorsMap.put("dodgerblue",         new Color(0x1e90ff));

    colorsMap.put("deepskyblue",        new Color(0x00bfff));

    colorsMap.put("lightskyblue",       new Color(0x87cefa));

    colorsMap.put("skyblue",            new Color(0x87ceeb));

    colorsMap.put("lightblue",          new Color(0xadd8e6));

    colorsMap.put("powderblue",         new Color(0xb0e0e6));

    colorsMap.put("azure",              new Color(0xf0ffff));

    colorsMap.put("lightcyan",          new Color(0xe0ffff));

    colorsMap.put("paleturquoise",      new Color(0xafeeee));

    colorsMap.put("darkturquoise",      new Color(0x00ced1));

    colorsMap.put("cadetblue",          new Color(0x5f9ea0));

    colorsMap.put("mediumturquoise",    new Color(0x48d1cc));

    // Same RGB value as "cyan" but a separate name, so both appear in the list at their own
    // positions.
    colorsMap.put("aqua",               new Color(0x00ffff));

    colorsMap.put("turquoise",          new Color(0x40e0d0));

    colorsMap.put("lightseagreen",      new Color(0x20b2aa));

    colorsMap.put("darkcyan",           new Color(0x008b8b));

    colorsMap.put("teal",               new Color(0x008080));

    colorsMap.put("aquamarine",         new Color(0x7fffd4));

    colorsMap.put("mediumaquamarine",   new Color(0x66cdaa));

    colorsMap.put("darkseagreen",       new Color(0x8fbc8f));

    colorsMap.put("mediumseagreen",     new Color(0x3cb371));

    colorsMap.put("seagreen",           new Color(0x2e8b57));

    colorsMap.put("darkgreen",          new Color(0x006400));

    colorsMap.put("green",              new Color(0x008000));

    colorsMap.put("forestgreen",        new Color(0x228b22));

    colorsMap.put("limegreen",          new Color(0x32cd32));

    // Second put of "lime": LinkedHashMap replaces the value but keeps the key at its first
    // position, so the index list does not change and the color stays 0x00ff00.
    colorsMap.put("lime",               new Color(0x00ff00));

    colorsMap.put("chartreuse",         new Color(0x7fff00));

    colorsMap.put("lawngreen",          new Color(0x7cfc00));

    colorsMap.put("greenyellow",        new Color(0xadff2f));

    colorsMap.put("palegreen",          new Color(0x98fb98));

    colorsMap.put("lightgreen",         new Color(0x90ee90));

    colorsMap.put("springgreen",        new Color(0x00ff7f));

    colorsMap.put("mediumspringgreen",  new Color(0x00fa9a));

    colorsMap.put("darkolivegreen",     new Color(0x556b2f));

    colorsMap.put("olivedrab",          new Color(0x6b8e23));

    colorsMap.put("olive",              new Color(0x808000));

    colorsMap.put("darkkhaki",          new Color(0xbdb76b));

    colorsMap.put("darkgoldenrod",      new Color(0xb8860b));

    colorsMap.put("goldenrod",          new Color(0xdaa520));

    colorsMap.put("gold",               new Color(0xffd700));

    colorsMap.put("khaki",              new Color(0xf0e68c));

    colorsMap.put("palegoldenrod",      new Color(0xeee8aa));

    colorsMap.put("blanchedalmond",     new Color(0xffebcd));

    colorsMap.put("moccasin",           new Color(0xffe4b5));

    colorsMap.put("wheat",              new Color(0xf5deb3));

    colorsMap.put("navajowhite",        new Color(0xffdead));

    colorsMap.put("burlywood",          new Color(0xdeb887));

    colorsMap.put("tan",                new Color(0xd2b48c));

    colorsMap.put("rosybrown",          new Color(0xbc8f8f));

    colorsMap.put("sienna",             new Color(0xa0522d));

    colorsMap.put("saddlebrown",        new Color(0x8b4513));

    colorsMap.put("chocolate",          new Color(0xd2691e));

    colorsMap.put("peru",               new Color(0xcd853f));

    colorsMap.put("sandybrown",         new Color(0xf4a460));

    colorsMap.put("darkred",            new Color(0x8b0000));

    colorsMap.put("maroon",             new Color(0x800000));

    colorsMap.put("brown",              new Color(0xa52a2a));

    colorsMap.put("firebrick",          new Color(0xb22222));

    colorsMap.put("indianred",          new Color(0xcd5c5c));

    colorsMap.put("lightcoral",         new Color(0xf08080));

    colorsMap.put("salmon",             new Color(0xfa8072));

    colorsMap.put("darksalmon",         new Color(0xe9967a));

    colorsMap.put("lightsalmon",        new Color(0xffa07a));

    colorsMap.put("coral",              new Color(0xff7f50));

    colorsMap.put("tomato",             new Color(0xff6347));

    colorsMap.put("darkorange",         new Color(0xff8c00));

    colorsMap.put("orange",             new Color(0xffa500));

    colorsMap.put("orangered",          new Color(0xff4500));

    colorsMap.put("crimson",            new Color(0xdc143c));

    // Repeats "red" with the same value; the key keeps index 0 rather than moving here.
    colorsMap.put("red",                new Color(0xff0000));

    colorsMap.put("deeppink",           new Color(0xff1493));

    // Same value as "magenta" under its own name, adding one more list entry.
    colorsMap.put("fuchsia",            new Color(0xff00ff));

    colorsMap.put("hotpink",            new Color(0xff69b4));

    colorsMap.put("lightpink",          new Color(0xffb6c1));

    colorsMap.put("pink",               new Color(0xffc0cb));

    colorsMap.put("palevioletred",      new Color(0xdb7093));

    colorsMap.put("mediumvioletred",    new Color(0xc71585));

    colorsMap.put("purple",             new Color(0x800080));

    colorsMap.put("darkmagenta",        new Color(0x8b008b));

    colorsMap.put("mediumpurple",       new Color(0x9370db));

    colorsMap.put("blueviolet",         new Color(0x8a2be2));

    colorsMap.put("indigo",             new Color(0x4b0082));

    colorsMap.put("darkviolet",         new Color(0x9400d3));

    colorsMap.put("darkorchid",         new Color(0x9932cc));

    colorsMap.put("mediumorchid",       new Color(0xba55d3));

    colorsMap.put("orchid",             new Color(0xda70d6));

    colorsMap.put("violet",             new Color(0xee82ee));

    colorsMap.put("plum",               new Color(0xdda0dd));

    colorsMap.put("thistle",            new Color(0xd8bfd8));

    colorsMap.put("lavender",           new Color(0xe6e6fa));

    colorsMap.put("ghostwhite",         new Color(0xf8f8ff));

    colorsMap.put("aliceblue",          new Color(0xf0f8ff));

    colorsMap.put("mintcream",          new Color(0xf5fffa));

    colorsMap.put("honeydew",           new Color(0xf0fff0));

    colorsMap.put("lightgoldenrodyellow", new Color(0xfafad2));

    colorsMap.put("lemonchiffon",       new Color(0xfffacd));

    colorsMap.put("cornsilk",           new Color(0xfff8dc));

    colorsMap.put("lightyellow",        new Color(0xffffe0));

    colorsMap.put("ivory",              new Color(0xfffff0));

    colorsMap.put("floralwhite",        new Color(0xfffaf0));

    colorsMap.put("linen",              new Color(0xfaf0e6));

    colorsMap.put("oldlace",            new Color(0xfdf5e6));

    colorsMap.put("antiquewhite",       new Color(0xfaebd7));

    colorsMap.put("bisque",             new Color(0xffe4c4));

    colorsMap.put("peachpuff",          new Color(0xffdab9));

    colorsMap.put("papayawhip",         new Color(0xffefd5));

    colorsMap.put("seashell",           new Color(0xfff5ee));

    colorsMap.put("lavenderblush",      new Color(0xfff0f5));

    colorsMap.put("mistyrose",          new Color(0xffe4e1));

    colorsMap.put("snow",               new Color(0xfffafa));

    // Rebuilt last so it reflects every key in map order, with each name once even where a key was
    // put twice.
    colorNamesArray.clear();
    for (String name : colorsMap.keySet()){
      colorNamesArray.add(name);
    }

  }

}
