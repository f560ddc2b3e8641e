// Stand-in for Epic Fight's yesman.epicfight.world.capabilities.EpicFightCapabilities: entity patches and item capabilities.
package yesman.epicfight.world.capabilities;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

public final class EpicFightCapabilities {
    // One patch per entity object, made on first request.
    private static final Map<Entity, LivingEntityPatch<?>> PATCHES = Collections.synchronizedMap(new IdentityHashMap<>());
    private static final List<Map.Entry<Predicate<ItemStack>, CapabilityItem>> ITEM_CAPABILITIES = new CopyOnWriteArrayList<>();

    private EpicFightCapabilities() {
    }

    public static <T> T getEntityPatch(Entity entity, Class<T> type) {
        LivingEntityPatch<?> patch = entity instanceof LivingEntity living ? PATCHES.computeIfAbsent(entity, e -> create(living)) : null;
        return type.isInstance(patch) ? type.cast(patch) : null;
    }

    public static ServerPlayerPatch getServerPlayerPatch(ServerPlayer player) {
        return getEntityPatch(player, ServerPlayerPatch.class);
    }

    private static LivingEntityPatch<?> create(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            return new ServerPlayerPatch(player);
        }
        if (entity instanceof LocalPlayer player) {
            return new LocalPlayerPatch(player);
        }
        return entity instanceof Player player ? new PlayerPatch<>(player) : new LivingEntityPatch<>(entity);
    }

    // Gives every stack matching the predicate this capability (later registrations win).
    public static void registerItemCapability(Predicate<ItemStack> matcher, CapabilityItem capability) {
        ITEM_CAPABILITIES.add(0, Map.entry(matcher, capability));
    }

    public static CapabilityItem getItemStackCapability(ItemStack stack) {
        for (Map.Entry<Predicate<ItemStack>, CapabilityItem> entry : ITEM_CAPABILITIES) {
            if (entry.getKey().test(stack)) {
                return entry.getValue();
            }
        }
        return CapabilityItem.EMPTY;
    }
}
