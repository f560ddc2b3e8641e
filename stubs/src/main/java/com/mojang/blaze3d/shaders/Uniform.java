// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.shaders.Uniform: a GLSL uniform of a program JSON ("int",
// "float", "matrixNxN"), whose values are kept here and uploaded to GL when the program is applied.
package com.mojang.blaze3d.shaders;

import static org.lwjgl.opengl.GL20.*;

import org.joml.Matrix4f;

public class Uniform {
    private final String name;
    private final String type;
    private final float[] values;
    private int location = -1;
    private boolean dirty = true;

    public Uniform(String name, String type, int count) {
        this.name = name;
        this.type = type;
        this.values = new float[count];
    }

    // Looks up this uniform's location in a linked program.
    public void bind(int program) {
        location = glGetUniformLocation(program, name);
    }

    public void m_5941_(float[] newValues) {
        System.arraycopy(newValues, 0, values, 0, Math.min(newValues.length, values.length));
        dirty = true;
    }

    public void m_5985_(float x) {
        m_5941_(new float[] {x});
    }

    public void m_7971_(float x, float y) {
        m_5941_(new float[] {x, y});
    }

    public void m_5889_(float x, float y, float z) {
        m_5941_(new float[] {x, y, z});
    }

    /**
     * The int is stored as a float and cast back on upload, so values past 2^24 lose precision,
     * while Minecraft keeps an int buffer.
     */
    public void m_142617_(int x) {
        m_5941_(new float[] {x});
    }

    public void m_5679_(Matrix4f matrix) {
        m_5941_(matrix.get(new float[16]));
    }

    // Uploads the values to the bound program when they changed since the last upload.
    public void upload() {
        if (!dirty || location < 0) {
            return;
        }
        dirty = false;
        int n = values.length;
        if (type.startsWith("matrix")) {
            switch (n) {
                case 4 -> glUniformMatrix2fv(location, false, values);
                case 9 -> glUniformMatrix3fv(location, false, values);
                default -> glUniformMatrix4fv(location, false, values);
            }
        } else if (type.equals("int")) {
            int[] ints = new int[n];
            for (int i = 0; i < n; i++) {
                ints[i] = (int) values[i];
            }
            switch (n) {
                case 1 -> glUniform1iv(location, ints);
                case 2 -> glUniform2iv(location, ints);
                case 3 -> glUniform3iv(location, ints);
                default -> glUniform4iv(location, ints);
            }
        } else {
            switch (n) {
                case 1 -> glUniform1fv(location, values);
                case 2 -> glUniform2fv(location, values);
                case 3 -> glUniform3fv(location, values);
                default -> glUniform4fv(location, values);
            }
        }
    }
}
