/*
 * Drives the dodge and guard lent by Murasama's innate skill, through the client keys and through
 * raw skill request packets, and checks how the server answers. Setup puts Murasama in both
 * players' main hands and ROLL in both dodge slots. It also wraps the network transport so every
 * packet sent to the server or to a player is recorded in sent and still delivered. Each test
 * presses keys or sends packets, ticks, and then asserts on animations, stamina, skill data, held
 * state and the feedback packets in sent. Teardown releases the guard key, empties hands and dodge
 * slots, restores stamina and input, and puts the original transport back.
 */
package com.hm.efn.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hm.efn.EFN;
import com.hm.efn.gameasset.EFNSKillDataKeys;
import com.hm.efn.gameasset.EFNSkills;
import com.hm.efn.skill.dodge.WeaponDodgeRequest;
import com.hm.efn.skill.dodge.WeaponDodgeSkill;
import com.hm.efn.skill.guard.MurasamaParry;
import com.hm.efn.skill.guard.WeaponGuardRequest;
import com.mojang.authlib.GameProfile;
import com.p1nero.invincible.skill.ComboBasicAttack;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.client.input.InputManager;
import yesman.epicfight.api.client.input.PlayerInputState;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.gameasset.EpicFightSkills;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.network.client.CPSkillRequest;
import yesman.epicfight.network.server.SPSkillExecutionFeedback;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** Issue 12 (E1/E2): the dodge and guard Murasama's innate skill lends, from the keys to the server's result. */
class WeaponDodgeGuardTest {
    /**
     * Raw key codes handed to KeyMapping's static methods to press and hold keys.
     */
    private static final int DODGE_KEY = 342;
    private static final int GUARD_KEY = 67;

    /**
     * Filled by the wrapping transport; toTracking forwards without recording, so only
     * server-bound and player-bound packets appear here.
     */
    private final List<Object> sent = new ArrayList<>();
    /**
     * The transport in place before setup, restored at the end of putAway.
     */
    private EpicFightNetworkManager.Transport host;
    private ServerPlayer player;
    private ServerPlayerPatch server;
    private LocalPlayerPatch client;
    private SkillContainer container;
    private WeaponGuardInnateSkill innate;

    @BeforeEach
    void holdMurasama() {
        Main.boot();
        host = EpicFightNetworkManager.transport;
        EpicFightNetworkManager.transport = new EpicFightNetworkManager.Transport() {
            @Override
            public void toServer(Object packet) {
                // Recorded first and then forwarded, so the real exchange still takes place and
                // its packets can be asserted on.
                sent.add(packet);
                host.toServer(packet);
            }

            @Override
            public void toPlayer(Object packet, ServerPlayer target) {
                sent.add(packet);
                host.toPlayer(packet, target);
            }

            @Override
            public void toTracking(Object packet, net.minecraft.world.entity.Entity entity) {
                host.toTracking(packet, entity);
            }
        };
        player = Main.serverPlayer();
        server = EpicFightCapabilities.getServerPlayerPatch(player);
        client = EpicFightCapabilities.getEntityPatch(Minecraft.m_91087_().f_91074_, LocalPlayerPatch.class);
        for (Player holder : List.of(player, Minecraft.m_91087_().f_91074_)) {
            // Both the server player and the client player hold the weapon, so both patches get
            // the innate skill.
            holder.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(EFN.MURASAMA.get(), 1));
        }
        server.getSkill(SkillSlots.DODGE).setSkill(EpicFightSkills.ROLL);
        client.getSkill(SkillSlots.DODGE).setSkill(EpicFightSkills.ROLL);
        Main.tick(1);
        // The innate slot is read only after the tick, once the held Murasama has filled it, and
        // is cast to WeaponGuardInnateSkill.
        container = server.getSkill(SkillSlots.WEAPON_INNATE);
        innate = (WeaponGuardInnateSkill) container.getSkill();
        // Packets from setup are dropped so each test sees only its own.
        sent.clear();
    }

    @AfterEach
    void putAway() {
        // Released before the two ticks, so a guard a test left up ends within them.
        KeyMapping.m_90837_(GUARD_KEY, false);
        for (Player holder : List.of(player, Minecraft.m_91087_().f_91074_)) {
            holder.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
        Main.tick(2);
        for (PlayerPatch<?> patch : List.of(server, client)) {
            patch.getSkill(SkillSlots.DODGE).setSkill(null);
            patch.setStamina(PlayerPatch.MAX_STAMINA);
        }
        InputManager.setInputState(new PlayerInputState(0.0F, 0.0F));
        // Restored last, so packets from the cleanup ticks still go through the recorder.
        EpicFightNetworkManager.transport = host;
    }

    @Test
    void dodgeAndGuardFromTheKeys() {
        // A combo count of 1 makes the reset to 0 after the dodge observable.
        container.getDataManager().setData(ComboBasicAttack.COMBO_COUNTER, 1);
        InputManager.setInputState(new PlayerInputState(0.0F, 1.0F));
        KeyMapping.m_90835_(DODGE_KEY);
        Main.tick(2);
        // the left dodge of the weapon, not the roll of the dodge slot; paid by the dodge skill; the combo starts over
        assertNotNull(server.getAnimator().getPlayerFor(EFNSkills.MURASAMA_DODGE_ANIMATIONS.get(2)));
        // The dodge costs 3 stamina; refusedRequests relies on this when it leaves only 2.
        assertEquals(PlayerPatch.MAX_STAMINA - 3.0F, server.getStamina());
        assertEquals(0, container.getDataManager().getDataValue(ComboBasicAttack.COMBO_COUNTER));

        // The key is set held and also clicked; it stays held until a later call with false.
        KeyMapping.m_90837_(GUARD_KEY, true);
        KeyMapping.m_90835_(GUARD_KEY);
        Main.tick(2);
        assertTrue(server.isHoldingSkill(innate) && innate.isGuardActive(container));
        assertTrue(innate.isGuardActive(client.getSkill(SkillSlots.WEAPON_INNATE)));
        InputManager.setInputState(new PlayerInputState(1.0F, 0.0F));
        Minecraft.m_91087_().f_91074_.m_6858_(true);
        Main.tick(1);
        // While guarding, the 1.0 input set above reads back as a forward impulse of 0.5.
        assertEquals(0.5F, InputManager.getInputState().forwardImpulse());
        // m_20142_ must stay false even though m_6858_(true) was just called on the client player.
        assertFalse(Minecraft.m_91087_().f_91074_.m_20142_());
        assertEquals(LivingMotions.BLOCK, client.getCurrentCompositeMotion());

        // guarded hits cost penalty * damage, the penalty growing; dealing damage clears it
        float stamina = server.getStamina();
        // Both hits return false and health stays at 20, so the guard took them.
        assertFalse(player.m_6469_(new DamageSource(null, null), 4.0F));
        assertFalse(player.m_6469_(new DamageSource(null, null), 4.0F));
        assertEquals(20.0F, player.m_21223_());
        // With 4 damage each, the costs 1 and 2 are 0.25 × 4 and 0.5 × 4, and 0.5 is the penalty
        // left stored after the second hit.
        assertEquals(stamina - 1.0F - 2.0F, server.getStamina(), 1.0E-4F);
        assertEquals(0.5F, container.getDataManager().getDataValue(EFNSKillDataKeys.WEAPON_GUARD_PENALTY.get()));
        ServerPlayer target = new ServerPlayer(Main.serverLevel(), player.m_20183_(), 0.0F, new GameProfile("Target"));
        // The guarding player dealing a hit to another player is what clears the penalty.
        assertTrue(target.m_6469_(new DamageSource(player, player), 1.0F));
        assertEquals(0.0F, container.getDataManager().getDataValue(EFNSKillDataKeys.WEAPON_GUARD_PENALTY.get()));

        KeyMapping.m_90837_(GUARD_KEY, false);
        Main.tick(2);
        assertFalse(server.isHoldingAny() || innate.isGuardActive(container) || innate.isGuardActive(client.getSkill(SkillSlots.WEAPON_INNATE)));
        // Releasing the key must send the expired feedback for the innate slot.
        assertTrue(sent.contains(SPSkillExecutionFeedback.expired(container.getSlotId())));

        // out of guard, the penalty is restored once the guard has not been held for a while
        container.getDataManager().setDataSync(EFNSKillDataKeys.WEAPON_GUARD_PENALTY.get(), 0.5F);
        // With N = PENALTY_RESTORE_TICKS, the value still reads 0.5 after N - 5 ticks and 0 after
        // N ticks, so the restore falls in the last five.
        Main.tick(MurasamaParry.PENALTY_RESTORE_TICKS - 5);
        assertEquals(0.5F, container.getDataManager().getDataValue(EFNSKillDataKeys.WEAPON_GUARD_PENALTY.get()));
        Main.tick(5);
        assertEquals(0.0F, container.getDataManager().getDataValue(EFNSKillDataKeys.WEAPON_GUARD_PENALTY.get()));
    }

    @Test
    void requestParsingRules() {
        // The buffer of a packet built from a valid request must read back equal to that request,
        // and every malformed variant is cut from it.
        FriendlyByteBuf valid = new WeaponDodgeRequest(1, 3, 90.0F, false).createPacket(container).getBuffer();
        assertEquals(new WeaponDodgeRequest(1, 3, 90.0F, false), WeaponDodgeRequest.read(valid));
        // offsets: marker 0, type 4, direction 8, yaw 12, forward 16
        Map<String, ByteBuf> malformed = new LinkedHashMap<>();
        // A zeroed marker, type 2, direction -1 or 6, a NaN yaw or a forward byte of 2 must each
        // make read return null, as must one extra trailing byte or a buffer cut to 16 bytes,
        // which loses the forward byte.
        malformed.put("marker", copy(valid).setInt(0, 0));
        malformed.put("type", copy(valid).setInt(4, 2));
        malformed.put("negative direction", copy(valid).setInt(8, -1));
        malformed.put("direction", copy(valid).setInt(8, 6));
        malformed.put("yaw", copy(valid).setFloat(12, Float.NaN));
        malformed.put("forward", copy(valid).setByte(16, 2));
        malformed.put("longer", copy(valid).writeByte(0));
        malformed.put("shorter", copy(valid).capacity(16));
        // The map key is the assertion message, so a failure names its variant.
        malformed.forEach((name, buffer) -> assertNull(WeaponDodgeRequest.read((FriendlyByteBuf) buffer), name));

        WeaponDodgeSkill dodge = innate.getDodgeSkill();
        // Parsing and acceptance are separate: type 0 and direction 4 both parse, but the weapon's
        // dodge skill refuses them.
        assertTrue(dodge.isValidRequest(new WeaponDodgeRequest(1, 3, 0.0F, false)));
        assertFalse(dodge.isValidRequest(new WeaponDodgeRequest(0, 3, 0.0F, false)), "Yamato's type");
        assertFalse(dodge.isValidRequest(new WeaponDodgeRequest(1, 4, 0.0F, false)), "no animation for direction 4");
        assertFalse(dodge.isValidRequest(null));

        // A guard request carries only its marker; one extra byte keeps the marker but fails
        // isValid.
        assertTrue(WeaponGuardRequest.isValid(WeaponGuardRequest.arguments()));
        FriendlyByteBuf longer = WeaponGuardRequest.arguments();
        longer.writeByte(0);
        assertTrue(WeaponGuardRequest.hasMarker(longer) && !WeaponGuardRequest.isValid(longer));
        // Neither kind of request may be taken for the other.
        assertFalse(WeaponGuardRequest.hasMarker(valid) || WeaponDodgeRequest.isDodgeRequest(WeaponGuardRequest.arguments()));
    }

    @Test
    void refusedRequests() {
        ServerPlayer vehicle = new ServerPlayer(Main.serverLevel(), player.m_20183_(), 0.0F, new GameProfile("Vehicle"));
        CPSkillRequest dodge = new WeaponDodgeRequest(1, 1, 0.0F, false).createPacket(container);
        CPSkillRequest combo = new CPSkillRequest(SkillSlots.WEAPON_INNATE);
        // Guard arguments are appended to a plain innate-slot request, which must be refused
        // rather than run as a combo.
        combo.getBuffer().writeBytes(WeaponGuardRequest.arguments());
        // name -> {cause, undo}, the request, the refused slot
        Map<String, Object[]> refusals = new LinkedHashMap<>();
        refusals.put("wrong type", new Object[] {null, null, new WeaponDodgeRequest(0, 1, 0.0F, false).createPacket(container), container});
        refusals.put("disabled", new Object[] {(Runnable) () -> container.setDisabled(true), (Runnable) () -> container.setDisabled(false), dodge, container});
        refusals.put("riding", new Object[] {(Runnable) () -> player.m_20329_(vehicle), (Runnable) player::m_8127_, dodge, container});
        // Even ROLL's own execution packet is refused, and the rejection is expected for the DODGE
        // container.
        refusals.put("dodge slot", new Object[] {null, null, EpicFightSkills.ROLL.getExecutionPacket(client.getSkill(SkillSlots.DODGE), null),
                server.getSkill(SkillSlots.DODGE)});
        refusals.put("guard as combo", new Object[] {null, null, combo, container});
        // Each case applies its cause, sends its request, ticks and undoes the cause, then
        // requires rejected feedback for the named slot, full stamina and nothing held; sent is
        // cleared between cases.
        refusals.forEach((name, refusal) -> {
            if (refusal[0] != null) {
                ((Runnable) refusal[0]).run();
            }
            EpicFightNetworkManager.sendToServer(refusal[2]);
            Main.tick(2);
            if (refusal[1] != null) {
                ((Runnable) refusal[1]).run();
            }
            assertTrue(sent.contains(SPSkillExecutionFeedback.rejected(((SkillContainer) refusal[3]).getSlotId())), name);
            assertEquals(PlayerPatch.MAX_STAMINA, server.getStamina(), name);
            assertFalse(server.isHoldingAny(), name);
            sent.clear();
        });

        // a dodge the player cannot afford is refused on the client: nothing is sent, the dodge skill's feedback is shown
        server.setStamina(2.0F);
        client.setStamina(2.0F);
        // Cleared so only the message from this refusal is compared.
        Minecraft.m_91087_().f_91074_.shownMessages.clear();
        KeyMapping.m_90835_(DODGE_KEY);
        Main.tick(2);
        assertTrue(sent.isEmpty());
        assertEquals(List.of("Cannot dodge now"), Minecraft.m_91087_().f_91074_.shownMessages.stream().map(Component::getString).toList());
        assertEquals(2.0F, server.getStamina());
    }

    @Test
    void everyCauseEndsTheGuard() {
        ServerPlayer vehicle = new ServerPlayer(Main.serverLevel(), player.m_20183_(), 0.0F, new GameProfile("Vehicle"));
        BlockPos feet = player.m_20183_();
        Map<String, Runnable[]> causes = new LinkedHashMap<>();
        causes.put("hurt", new Runnable[] {() -> {
            // Stamina is zeroed before the hit; the undo resets f_20916_, health and stamina.
            server.setStamina(0.0F);
            player.m_6469_(new DamageSource(null, null), 2.0F);
        }, () -> {
            player.f_20916_ = 0;
            player.m_21153_(20.0F);
            server.setStamina(PlayerPatch.MAX_STAMINA);
        }});
        causes.put("dying", new Runnable[] {() -> player.m_21153_(0.0F), () -> player.m_21153_(20.0F)});
        causes.put("riding", new Runnable[] {() -> player.m_20329_(vehicle), () -> player.m_8127_()});
        causes.put("flying", new Runnable[] {() -> player.m_150110_().f_35935_ = true, () -> player.m_150110_().f_35935_ = false});
        causes.put("climbing", new Runnable[] {() -> Main.serverLevel().m_46597_(feet, Blocks.f_50155_.m_49966_()),
                () -> Main.serverLevel().m_46597_(feet, Blocks.f_50016_.m_49966_())});
        causes.put("epic fight mode", new Runnable[] {() -> server.setEpicFightMode(false), () -> server.setEpicFightMode(true)});
        causes.put("zansetsu", new Runnable[] {
                () -> container.getDataManager().setData(EFNSKillDataKeys.MURASAMA_ZANSETSU_ACTIVE.get(), true),
                () -> container.getDataManager().setData(EFNSKillDataKeys.MURASAMA_ZANSETSU_ACTIVE.get(), false)});
        // The dimension event needs no undo.
        causes.put("dimension", new Runnable[] {() -> MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player)), () -> { }});
        // Emptying the hand removes the lent skill, and Murasama is handed back afterwards.
        causes.put("skill removed", new Runnable[] {() -> player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_),
                () -> player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(EFN.MURASAMA.get(), 1))});
        causes.forEach((name, cause) -> {
            // Each cause gets a fresh guard, checked active first, so a cause that fails to end it
            // fails under its own name.
            KeyMapping.m_90837_(GUARD_KEY, true);
            KeyMapping.m_90835_(GUARD_KEY);
            Main.tick(2);
            assertTrue(innate.isGuardActive(container), name);
            // Cleared after the guard is up, so the expired feedback found later must come from
            // the cause.
            sent.clear();
            cause[0].run();
            Main.tick(2);
            assertFalse(server.isHoldingAny() || innate.isGuardActive(container) || innate.isGuardActive(client.getSkill(SkillSlots.WEAPON_INNATE)), name);
            assertTrue(sent.contains(SPSkillExecutionFeedback.expired(container.getSlotId())), name);
            // The key is released before the undo runs and the final tick.
            KeyMapping.m_90837_(GUARD_KEY, false);
            cause[1].run();
            Main.tick(1);
        });
    }

    private static FriendlyByteBuf copy(FriendlyByteBuf buffer) {
        // Copies the readable bytes into a new buffer, so editing one malformed variant leaves
        // valid and the others untouched.
        return new FriendlyByteBuf(Unpooled.copiedBuffer(buffer));
    }
}
