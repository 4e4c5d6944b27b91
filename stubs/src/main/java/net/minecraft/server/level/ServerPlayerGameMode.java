// Stand-in for the host class net.minecraft.server.level.ServerPlayerGameMode: breaking, using
// and placing, firing the Fabric API events there as the real game does.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * No method here consults the game mode, so spectators can still break and place blocks, unlike in
 * the game.
 */
public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameType;
    }

    public boolean changeGameModeForPlayer(GameType gameType) {
        if (this.gameType == gameType) {
            return false;
        }
        this.gameType = gameType;
        return true;
    }

    /** False for air: there is nothing to break. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        level.setBlock(pos, BlockState.AIR, 3);
        System.out.println("[world] " + state.name() + " at " + pos + " broken by " + player.getName().getString());
        // Only AFTER fires: there is no cancellable BEFORE event, and the block entity is always
        // null.
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, null);
        return true;
    }

    /** A held block item is placed against the hit face, where that spot is air. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
        if (result != InteractionResult.PASS) {
            return result;
        }
        BlockPos target = hit.getBlockPos().relative(hit.getDirection());
        ServerLevel serverLevel = (ServerLevel) level;
        if (!stack.getItem().isBlock() || !serverLevel.getBlockState(target).isAir()) {
            return InteractionResult.PASS;
        }
        // The stack is not shrunk, unlike in the game.
        serverLevel.setBlock(target, new BlockState(stack.getItem().toString()), 3);
        System.out.println("[world] " + stack.getItem() + " at " + target + " placed by " + player.getName().getString());
        return InteractionResult.SUCCESS;
    }

    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        InteractionResult result = UseItemCallback.EVENT.invoker().interact(player, level, hand);
        if (result != InteractionResult.PASS || stack.isEmpty()) {
            return result;
        }
        System.out.println("[world] " + player.getName().getString() + " uses " + stack.getItem());
        return InteractionResult.SUCCESS;
    }
}
