// Stand-in for Epic Fight's OpenMatrix4f: a 4x4 float matrix (here JOML's Matrix4f) for joint poses.
package yesman.epicfight.api.utils.math;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public class OpenMatrix4f extends Matrix4f {
    public OpenMatrix4f() {
    }

    public OpenMatrix4f(Matrix4fc matrix) {
        super(matrix);
    }
}
