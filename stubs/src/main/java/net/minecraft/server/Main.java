// Stand-in for the host class net.minecraft.server.Main: starts the stand-in server, loads each
// mod's main entrypoints from fabric.mod.json as Fabric Loader does, then runs console lines from
// standard input until "stop" or the end of input (see README.md for the lines).
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class Main {
    private final MinecraftServer server = new MinecraftServer();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        new Main().run();
    }

    private void run() throws Exception {
        loadMods();
        // The build context passed to listeners is null here, while Minecraft gives them a real
        // CommandBuildContext.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, Commands.CommandSelection.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            try {
                execute(line.trim());
            } catch (RuntimeException exception) {
                System.out.println("[console] error: " + exception.getMessage());
            }
        }
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    private static void loadMods() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Enumeration<URL> files = loader.getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has("main")) {
                    continue;
                }
                for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
                    String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                    ((ModInitializer) Class.forName(name, true, loader).getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
        }
    }

    private void execute(String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "tick" -> {
                for (int tick = Integer.parseInt(words[1]); tick > 0; tick--) {
                    server.tickServer();
                }
            }
            case "join" -> join(words[1]);
            case "op" -> server.getPlayerList().op(words[1]);
            case "leave" -> {
                ServerPlayer player = player(words[1]);
                ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
                server.getPlayerList().remove(player);
            }
            case "summon" -> summon(words);
            case "entities" -> server.getAllLevels().forEach(level -> level.getAllEntities().forEach(entity -> System.out.println("[console] " + entity)));
            default -> {
                if (line.startsWith("/")) {
                    command(new CommandSourceStack(server, null, 4), line.substring(1));
                } else {
                    act(player(words[0]), words, line);
                }
            }
        }
    }

    private void join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server.overworld(), new GameProfile(id, name));
        player.absSnapTo(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(player);
    }

    private void summon(String[] words) {
        EntityType<?> type = EntityTypes.byName(words[1]);
        Entity entity = type == null ? null : type.create(server.overworld(), EntitySpawnReason.COMMAND);
        if (entity == null) {
            throw new IllegalArgumentException("cannot summon " + words[1]);
        }
        entity.absSnapTo(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), 0.0F, 0.0F);
        if (words.length > 5) {
            entity.addTag(words[5]);
        }
        server.overworld().addFreshEntity(entity);
    }

    private void command(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
        }
    }

    /** A player's line: the events the real network handler fires come before the act itself. */
    private void act(ServerPlayer player, String[] words, String line) {
        ServerLevel level = player.level();
        InteractionHand hand = InteractionHand.MAIN_HAND;
        switch (words[1]) {
            case "tp" -> player.teleportTo(level, number(words[2]), number(words[3]), number(words[4]), Set.of(),
                    words.length > 6 ? (float) number(words[5]) : player.getYRot(),
                    words.length > 6 ? (float) number(words[6]) : player.getXRot(), true);
            case "hold" -> player.setItemInHand(hand, new ItemStack(Items.byName(words[2])));
            case "break" -> player.gameMode.destroyBlock(blockPos(words));
            case "use" -> {
                BlockPos pos = blockPos(words);
                Direction face = Direction.byName(words[5]);
                Vec3 location = new Vec3(pos.getX() + 0.5D + face.getStepX() * 0.5D,
                        pos.getY() + 0.5D + face.getStepY() * 0.5D, pos.getZ() + 0.5D + face.getStepZ() * 0.5D);
                player.gameMode.useItemOn(player, level, player.getItemInHand(hand), hand, new BlockHitResult(location, face, pos, false, false));
            }
            case "attack" -> {
                Entity target = entity(words[2]);
                if (AttackEntityCallback.EVENT.invoker().interact(player, level, hand, target, null) == InteractionResult.PASS) {
                    player.attack(target);
                }
            }
            case "interact" -> {
                Entity target = entity(words[2]);
                if (UseEntityCallback.EVENT.invoker().interact(player, level, hand, target, null) == InteractionResult.PASS) {
                    player.interactOn(target, hand, target.getBoundingBox().getCenter());
                }
            }
            case "useitem" -> player.gameMode.useItem(player, level, player.getItemInHand(hand), hand);
            case "shoot" -> {
                Projectile arrow = EntityTypes.ARROW.create(level, EntitySpawnReason.TRIGGERED);
                double yaw = Math.toRadians(player.getYRot());
                double pitch = Math.toRadians(player.getXRot());
                arrow.setOwner(player);
                // The arrow starts a fixed 1.62 above the feet, whatever the player's pose.
                arrow.absSnapTo(player.position().x, player.position().y + 1.62D, player.position().z, player.getYRot(), player.getXRot());
                // A fixed speed of 3 with no random spread, unlike a Minecraft bow shot: yaw 0 and
                // pitch 0 give (0, 0, 3), straight along +z, while yaw 90 gives (-3, 0, 0).
                arrow.setDeltaMovement(new Vec3(-Math.sin(yaw) * Math.cos(pitch) * 3.0D, -Math.sin(pitch) * 3.0D, Math.cos(yaw) * Math.cos(pitch) * 3.0D));
                level.addFreshEntity(arrow);
            }
            case "hurt" -> {
                String type = words.length > 3 ? words[3] : "generic";
                DamageSource source = new DamageSource(server.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                        .get(ResourceKey.create(Registries.DAMAGE_TYPE, type))
                        .orElseThrow(() -> new IllegalArgumentException("unknown damage type " + type)));
                player.hurtServer(level, source, (float) number(words[2]));
            }
            default -> {
                if (!words[1].startsWith("/")) {
                    throw new IllegalArgumentException("unknown line: " + line);
                }
                boolean operator = server.getPlayerList().isOp(words[0]);
                command(new CommandSourceStack(server, player, operator ? 4 : 0), line.substring(line.indexOf('/') + 1));
            }
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name);
        }
        return player;
    }

    private Entity entity(String id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(Integer.parseInt(id.replace("#", "")));
            if (entity != null) {
                return entity;
            }
        }
        throw new IllegalArgumentException("no entity #" + id);
    }

    private static BlockPos blockPos(String[] words) {
        return new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
    }

    private static double number(String word) {
        return Double.parseDouble(word);
    }
}
