/*
 * Keeps per-entity hit-stop state in two concurrent maps, one for the logical server and one for
 * the client, and turns each state into an animation speed multiplier. apply creates or merges a
 * State, tick advances every state once and removes those that have finished, and
 * getAnimationSpeed returns 1.0 for entities with no state. A state first holds frozenSpeed for
 * freezeTicks ticks, then eases back toward 1.0 over recoveryTicks with a smoothstep curve.
 */
package com.lanvidex.vix.hitstop;

import com.lanvidex.vix.api.hitstop.HitStopProfile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HitStopStateManager {
    private static final Map<Integer, State> SERVER_STATES = new ConcurrentHashMap<>();
    private static final Map<Integer, State> CLIENT_STATES = new ConcurrentHashMap<>();

    private HitStopStateManager() {
    }

    public static void applyServer(int entityId, HitStopProfile profile) {
        apply(SERVER_STATES, entityId, profile);
    }

    public static void applyClient(int entityId, HitStopProfile profile) {
        apply(CLIENT_STATES, entityId, profile);
    }

    public static float getAnimationSpeed(int entityId, boolean clientLogical) {
        State state = (clientLogical ? CLIENT_STATES : SERVER_STATES).get(entityId);
        return state == null ? 1.0F : state.animationSpeed();
    }

    public static void tickServer() {
        tick(SERVER_STATES);
    }

    public static void tickClient() {
        tick(CLIENT_STATES);
    }

    public static void removeServer(int entityId) {
        SERVER_STATES.remove(entityId);
    }

    public static void removeClient(int entityId) {
        CLIENT_STATES.remove(entityId);
    }

    public static void clearClient() {
        CLIENT_STATES.clear();
    }

    private static void apply(Map<Integer, State> states, int entityId, HitStopProfile profile) {
        // compute makes create-or-merge a single per-key operation on the concurrent map, so two
        // hits on one entity can't both create separate states.
        states.compute(entityId, (ignored, current) -> {
            if (current == null) {
                return new State(profile);
            }
            current.merge(profile);
            return current;
        });
    }

    private static void tick(Map<Integer, State> states) {
        // States whose tick() returns false have finished and are dropped, so later speed lookups
        // fall back to 1.0.
        states.entrySet().removeIf(entry -> !entry.getValue().tick());
    }

    private static final class State {
        private int freezeTicks;
        private float frozenSpeed;
        private int recoveryTicks;
        private int recoveryTotal;
        /**
         * Set on creation and on every merge, so the tick in which a hit lands does not count
         * down; a freeze of N ticks then lasts N full ticks after the hit.
         */
        private boolean skipFirstTick;

        private State(HitStopProfile profile) {
            freezeTicks = profile.freezeTicks();
            frozenSpeed = profile.animationSpeed();
            recoveryTicks = profile.recoveryTicks();
            recoveryTotal = profile.recoveryTicks();
            skipFirstTick = true;
        }

        private void merge(HitStopProfile profile) {
            // A merge keeps the stronger of each setting and restarts recovery from its full
            // total. For example, freeze 2, speed 0.1, recovery 4 merged with freeze 3, speed 0.3,
            // recovery 2 gives freeze 3, speed 0.1, and recovery 4 starting again from 4.
            freezeTicks = Math.max(freezeTicks, profile.freezeTicks());
            frozenSpeed = Math.min(frozenSpeed, profile.animationSpeed());
            recoveryTotal = Math.max(recoveryTotal, profile.recoveryTicks());
            recoveryTicks = recoveryTotal;
            skipFirstTick = true;
        }

        private float animationSpeed() {
            if (freezeTicks > 0) {
                return frozenSpeed;
            }
            if (recoveryTicks <= 0 || recoveryTotal <= 0) {
                return 1.0F;
            }
            // The +1 terms keep progress below 1 during recovery. Example with recoveryTotal 4 and
            // frozenSpeed 0: at recoveryTicks 4, progress is 0.2, eased is 0.104, and the speed is
            // 0.15 + 0.85 × 0.104 = 0.2384; at recoveryTicks 1, progress is 0.8, eased is 0.896,
            // and the speed is 0.9116.
            float progress = (recoveryTotal - recoveryTicks + 1.0F) / (recoveryTotal + 1.0F);
            float eased = progress * progress * (3.0F - 2.0F * progress);
            // Recovery starts from at least 0.15 even when the frozen speed is 0, so the speed-up
            // isn't stuck near zero at the start.
            float floor = Math.max(0.15F, frozenSpeed);
            return floor + (1.0F - floor) * eased;
        }

        /**
         * Returns whether the state should stay in its map. The tick that brings freezeTicks to 0
         * does not also consume a recovery tick.
         */
        private boolean tick() {
            if (skipFirstTick) {
                skipFirstTick = false;
                return true;
            }

            if (freezeTicks > 0) {
                freezeTicks--;
                return freezeTicks > 0 || recoveryTicks > 0;
            }
            if (recoveryTicks > 0) {
                recoveryTicks--;
            }
            return recoveryTicks > 0;
        }
    }
}
