/*
 * Holds two integer identifiers, fragment_shader and vertex_shader, which the nested class's
 * static initializer sets once.
 */
package de.fenvemex.wallpaper.gl2;

public final class ShaderResources {

  public static final class ShaderIdentifiers {
    public static final int fragment_shader;
    public static final int vertex_shader;

    static {
      fragment_shader = 2131230720;
      vertex_shader = 2131230728;
    }
  }
}
