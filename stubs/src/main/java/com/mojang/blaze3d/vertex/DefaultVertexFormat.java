// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.DefaultVertexFormat: the vertex formats in use.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85812_ = new VertexFormat(); // NEW_ENTITY
    public static final VertexFormat f_85813_ = new VertexFormat(); // PARTICLE
    public static final VertexFormat f_85814_ = new VertexFormat(); // POSITION
    public static final VertexFormat f_85815_ = new VertexFormat(); // POSITION_COLOR
}
