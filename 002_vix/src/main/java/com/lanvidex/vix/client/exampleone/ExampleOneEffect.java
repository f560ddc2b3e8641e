/*
 * Holds tunable values for the example-one effect as plain mutable fields with defaults. Nothing
 * here renders or checks input, so any float, including zero or a negative value, is stored as
 * given.
 */
package com.lanvidex.vix.client.exampleone;

import com.lanvidex.vix.client.screeneffect.EasingFunctions;

import org.joml.Vector3f;

/**
 * 参数集合 — 纯数据，不参与渲染。
 */
public class ExampleOneEffect {

    private float domainRadius   = 16.0f;
    private float scanSpeed      = 1.0f;
    private float scanFrequency  = 1.0f;
    private float sweepSpeed     = 0.5f;
    private float tintAlpha      = 0.4f;

    /**
     * Final and changed in place: setTintColor overwrites its components, and getTintColor hands
     * out this same instance. A caller that changes the returned vector therefore changes the
     * stored tint.
     */
    private final Vector3f tintColor = new Vector3f(0.53f, 0.81f, 0.92f);
    private EasingFunctions.Type easingType = EasingFunctions.Type.LINEAR;

    public float getDomainRadius()   { return domainRadius; }
    public void  setDomainRadius(float r) { this.domainRadius = r; }

    public float getScanSpeed()      { return scanSpeed; }
    public void  setScanSpeed(float s) { this.scanSpeed = s; }

    public float getScanFrequency()  { return scanFrequency; }
    public void  setScanFrequency(float f) { this.scanFrequency = f; }

    public float getSweepSpeed()     { return sweepSpeed; }
    public void  setSweepSpeed(float s) { this.sweepSpeed = s; }

    public float getTintAlpha()      { return tintAlpha; }
    public void  setTintAlpha(float a) { this.tintAlpha = a; }

    public Vector3f getTintColor()   { return tintColor; }
    public void  setTintColor(float r, float g, float b) { tintColor.set(r, g, b); }

    public EasingFunctions.Type getEasingType() { return easingType; }
    public void  setEasing(EasingFunctions.Type t) { this.easingType = t; }
}
