// Stand-in for Forge 47's net.minecraftforge.api.distmarker.OnlyIn: marks client- or server-only members.
package net.minecraftforge.api.distmarker;

/**
 * With no retention policy this defaults to CLASS, unlike Forge's runtime annotation.
 */
public @interface OnlyIn {
    Dist value();
}
