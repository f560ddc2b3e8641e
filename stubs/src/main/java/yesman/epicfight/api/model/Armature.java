// Stand-in for Epic Fight's Armature: a skeleton; poses are given one matrix per joint.
package yesman.epicfight.api.model;

public class Armature {
    private final int jointNumber;

    public Armature(int jointNumber) {
        this.jointNumber = jointNumber;
    }

    public int getJointNumber() {
        return jointNumber;
    }
}
