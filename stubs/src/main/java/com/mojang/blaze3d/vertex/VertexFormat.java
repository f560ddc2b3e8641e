// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.VertexFormat: the names of a vertex layout's elements,
// and the primitive modes.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final List<String> elements;

    public VertexFormat(String... elements) {
        this.elements = List.of(elements);
    }

    @Override
    public String toString() {
        return "format" + elements;
    }

    public enum Mode {
        QUADS,
        TRIANGLES,
        TRIANGLE_STRIP
    }
}
