/*
 * Builds the /melvelor command tree through Fabric's CommandRegistrationCallback and routes each
 * subcommand to a static handler that reads or changes the shared MelveLorMod.CONFIG and the
 * runtime stores SCHEDULER, GHOSTS, MOVEMENT, RUNS and STATS. register attaches the root literal,
 * and helper builders supply one subtree per feature area. Brigadier parses each typed argument
 * and range-checks it before the handler runs. Most changing handlers follow the same order: write
 * the config field, save it, then let RUNS refresh or reset, or clear ghosts and movement, and
 * finally report. Status handlers only read state and format one or more chat lines.
 */
package dev.melvelor;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;
import java.util.StringJoiner;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.InteractionHand;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

/**
 * This class registers the /melvelor command tree. Handlers return 1 when they act and 0 when
 * they refuse input; Brigadier treats that number as the command result. A changing command passes
 * true to sendSuccess so other operators see the change, while read-only reports pass false and go
 * to the sender alone.
 */
final class EchoCommands {
    /**
     * Every member is static, so the private constructor means no instance is ever created.
     */
    private EchoCommands() {
    }

    /**
     * Registers one listener on the callback. Each time Fabric fires the event, the listener
     * rebuilds the whole tree on the dispatcher it is handed.
     */
    static void register() {
        // The permission check sits on the root literal, so every subcommand below it needs
        // gamemaster permission. A bare /melvelor runs the same status report as /melvelor
        // status.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                literal("melvelor")
                        .requires(stack -> stack.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                        .executes(context -> status(context.getSource()))
                        .then(literal("status").executes(context -> status(context.getSource())))
                        .then(literal("config").executes(context -> config(context.getSource())))
                        .then(literal("on").executes(context -> {
                            // Only the flag is changed and saved. No queue, ghost or movement
                            // store is touched, so recording resumes from whatever those stores
                            // already hold.
                            MelveLorMod.CONFIG.enabled = true;
                            MelveLorMod.CONFIG.save();
                            context.getSource().sendSuccess(() -> Component.literal("Action Echo enabled."), true);
                            return 1;
                        }))
                        .then(literal("off").executes(context -> {
                            // Turning off empties the scheduler queue, then purges ghosts, then
                            // empties the movement history. Only after that is enabled=false
                            // persisted, so the saved config and the emptied runtime state match
                            // when the message is sent.
                            MelveLorMod.CONFIG.enabled = false;
                            MelveLorMod.SCHEDULER.clear();
                            MelveLorMod.GHOSTS.clearAndPurge(context.getSource().getServer(), true);
                            MelveLorMod.MOVEMENT.clear();
                            MelveLorMod.CONFIG.save();
                            context.getSource().sendSuccess(() -> Component.literal(
                                    "Action Echo disabled; queue and ghosts cleared."
                            ), true);
                            return 1;
                        }))
                        .then(literal("clear").executes(context -> {
                            // Runs the same three clears as "off" but leaves enabled unchanged and
                            // calls no save, so echoing continues with new actions straight away.
                            MelveLorMod.SCHEDULER.clear();
                            MelveLorMod.GHOSTS.clearAndPurge(context.getSource().getServer(), true);
                            MelveLorMod.MOVEMENT.clear();
                            context.getSource().sendSuccess(() -> Component.literal(
                                    "Action Echo queue and ghosts cleared."
                            ), true);
                            return 1;
                        }))
                        .then(literal("delay")
                                .then(argument("seconds", IntegerArgumentType.integer(1, 600))
                                        .executes(context -> delay(
                                                context.getSource(),
                                                IntegerArgumentType.getInteger(context, "seconds")
                                        ))))
                        .then(literal("mode")
                                .then(literal("classic").executes(context -> mode(context.getSource(), TimelineMode.CLASSIC)))
                                .then(literal("accelerating").executes(context -> mode(context.getSource(), TimelineMode.ACCELERATING))))
                        .then(eventCommands())
                        .then(timelineCommands())
                        .then(phaseCommands())
                        .then(layerCommands())
                        .then(shadowCommands())
                        .then(ultimateCommands())
                        .then(paradoxCommands())
                        .then(convergenceCommands())
                        .then(statsCommands())
                        .then(literal("run").then(literal("reset").executes(context -> runReset(context.getSource()))))
                        .then(movementCommands())
                        .then(ghostCommands())
                        .then(literal("ghosts")
                                .then(literal("on").executes(context -> ghostStyle(context.getSource(), GhostStyle.FULL)))
                                .then(literal("off").executes(context -> ghostStyle(context.getSource(), GhostStyle.OFF))))
                        .then(literal("preview").executes(context -> preview(context.getSource())))
                        .then(literal("hud")
                                .then(literal("on").executes(context -> hud(context.getSource(), true)))
                                .then(literal("off").executes(context -> hud(context.getSource(), false))))
                        .then(literal("visuals")
                                .then(literal("on").executes(context -> visuals(context.getSource(), true)))
                                .then(literal("off").executes(context -> visuals(context.getSource(), false))))
        ));
    }

    /**
     * Creates one child literal per EchoEventType, named by type.id(), each with on and off
     * leaves. Adding an enum constant therefore adds its subcommand here and its entry in
     * eventList with no further edits.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> eventCommands() {
        LiteralArgumentBuilder<CommandSourceStack> events = literal("event");
        events.then(literal("list").executes(context -> eventList(context.getSource())));
        // The enhanced-for variable is a fresh variable on each pass, so each pair of lambdas
        // captures its own type and not the last one in the loop.
        for (EchoEventType type : EchoEventType.values()) {
            events.then(literal(type.id())
                    .then(literal("on").executes(context -> event(context.getSource(), type, true)))
                    .then(literal("off").executes(context -> event(context.getSource(), type, false))));
        }
        return events;
    }

    /**
     * Each branch the builder returns is attached by register under the gamemaster-gated root, so
     * it carries no requires check of its own.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> timelineCommands() {
        // A bare /melvelor timeline behaves like timeline status. start and minimum accept 1 to
        // 600 seconds and decrease accepts 1 to 60 seconds per day. Values outside these ranges
        // are rejected by Brigadier before any handler runs.
        return literal("timeline")
                .executes(context -> timelineStatus(context.getSource()))
                .then(literal("status").executes(context -> timelineStatus(context.getSource())))
                .then(literal("start")
                        .then(argument("seconds", IntegerArgumentType.integer(1, 600))
                                .executes(context -> timelineStart(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "seconds")
                                ))))
                .then(literal("minimum")
                        .then(argument("seconds", IntegerArgumentType.integer(1, 600))
                                .executes(context -> timelineMinimum(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "seconds")
                                ))))
                .then(literal("decrease")
                        .then(argument("seconds_per_day", IntegerArgumentType.integer(1, 60))
                                .executes(context -> timelineDecrease(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "seconds_per_day")
                                ))));
    }

    /**
     * Builds the ghost subtree. Root-level /melvelor ghosts on and off reach the same ghostStyle
     * handler with FULL and OFF.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> ghostCommands() {
        // warning accepts 0 to 200 ticks, and 0 is allowed. lifetime accepts 4 to 100 ticks. A
        // bare /melvelor ghost prints ghostStatus.
        return literal("ghost")
                .executes(context -> ghostStatus(context.getSource()))
                .then(literal("mode")
                        .then(literal("continuous").executes(context -> ghostMode(context.getSource(), GhostMode.CONTINUOUS)))
                        .then(literal("burst").executes(context -> ghostMode(context.getSource(), GhostMode.BURST))))
                .then(literal("style")
                        .then(literal("full").executes(context -> ghostStyle(context.getSource(), GhostStyle.FULL)))
                        .then(literal("outline").executes(context -> ghostStyle(context.getSource(), GhostStyle.OUTLINE)))
                        .then(literal("particles").executes(context -> ghostStyle(context.getSource(), GhostStyle.PARTICLES)))
                        .then(literal("off").executes(context -> ghostStyle(context.getSource(), GhostStyle.OFF))))
                .then(literal("warning")
                        .then(argument("ticks", IntegerArgumentType.integer(0, 200))
                                .executes(context -> ghostWarning(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "ticks")
                                ))))
                .then(literal("lifetime")
                        .then(argument("ticks", IntegerArgumentType.integer(4, 100))
                                .executes(context -> ghostLifetime(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "ticks")
                                ))));
    }

    /**
     * Builds the phase subtree that shows the current timeline phase and switches phase
     * progression on or off.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> phaseCommands() {
        // A bare "phase" and "phase status" both reach phaseStatus. on and off go through
        // phases(), which saves and then refreshes RUNS.
        return literal("phase")
                .executes(context -> phaseStatus(context.getSource()))
                .then(literal("status").executes(context -> phaseStatus(context.getSource())))
                .then(literal("on").executes(context -> phases(context.getSource(), true)))
                .then(literal("off").executes(context -> phases(context.getSource(), false)));
    }

    /**
     * Builds the layers subtree, covering the layer switch and the spacing between layer delays.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> layerCommands() {
        // spacing accepts 1 to 60 seconds, so two layers are always at least a second apart in
        // configuration. A bare /melvelor layers prints layerStatus.
        return literal("layers")
                .executes(context -> layerStatus(context.getSource()))
                .then(literal("status").executes(context -> layerStatus(context.getSource())))
                .then(literal("on").executes(context -> layers(context.getSource(), true)))
                .then(literal("off").executes(context -> layers(context.getSource(), false)))
                .then(literal("spacing")
                        .then(argument("seconds", IntegerArgumentType.integer(1, 60))
                                .executes(context -> layerSpacing(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "seconds")
                                ))));
    }

    /**
     * Builds the shadows subtree, which forces a shadow count, returns it to automatic, or removes
     * current shadows.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> shadowCommands() {
        // count accepts 1 to 10. Zero is kept out of the range because manualShadowLayers == 0 is
        // how the handlers recognise automatic control, and "automatic" writes that 0.
        return literal("shadows")
                .executes(context -> shadowStatus(context.getSource()))
                .then(literal("status").executes(context -> shadowStatus(context.getSource())))
                .then(literal("count")
                        .then(argument("count", IntegerArgumentType.integer(1, 10))
                                .executes(context -> shadowCount(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "count")
                                ))))
                .then(literal("automatic").executes(context -> shadowAutomatic(context.getSource())))
                .then(literal("clear").executes(context -> shadowClear(context.getSource())));
    }

    /**
     * Builds the ultimate subtree, covering the switch, the schedule length in days, the target
     * shadow count and a title preview.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> ultimateCommands() {
        // after accepts 1 to 100 Minecraft days and layers accepts 1 to 10 shadows. preview
        // touches no config.
        return literal("ultimate")
                .executes(context -> ultimateStatus(context.getSource()))
                .then(literal("status").executes(context -> ultimateStatus(context.getSource())))
                .then(literal("on").executes(context -> ultimateEnabled(context.getSource(), true)))
                .then(literal("off").executes(context -> ultimateEnabled(context.getSource(), false)))
                .then(literal("after")
                        .then(argument("days", IntegerArgumentType.integer(1, 100))
                                .executes(context -> ultimateAfter(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "days")
                                ))))
                .then(literal("layers")
                        .then(argument("count", IntegerArgumentType.integer(1, 10))
                                .executes(context -> ultimateLayers(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "count")
                                ))))
                .then(literal("preview").executes(context -> ultimatePreview(context.getSource())));
    }

    /**
     * Builds the paradox subtree, holding the collision switch, radius, cooldown and damage.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> paradoxCommands() {
        // radius is a double from 0.5 to 4.0 blocks and cooldown runs from 1 to 120 seconds.
        // damage is entered in hearts from 0.0 to 10.0, so zero-damage collisions are allowed.
        return literal("paradox")
                .executes(context -> paradoxStatus(context.getSource()))
                .then(literal("status").executes(context -> paradoxStatus(context.getSource())))
                .then(literal("on").executes(context -> paradox(context.getSource(), true)))
                .then(literal("off").executes(context -> paradox(context.getSource(), false)))
                .then(literal("radius")
                        .then(argument("blocks", DoubleArgumentType.doubleArg(0.5D, 4.0D))
                                .executes(context -> paradoxRadius(
                                        context.getSource(),
                                        DoubleArgumentType.getDouble(context, "blocks")
                                ))))
                .then(literal("cooldown")
                        .then(argument("seconds", IntegerArgumentType.integer(1, 120))
                                .executes(context -> paradoxCooldown(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "seconds")
                                ))))
                .then(literal("damage")
                        .then(argument("hearts", DoubleArgumentType.doubleArg(0.0D, 10.0D))
                                .executes(context -> paradoxDamage(
                                        context.getSource(),
                                        DoubleArgumentType.getDouble(context, "hearts")
                                ))));
    }

    /**
     * Builds the convergence subtree, holding the finale switch, length, layer count and the
     * death-reset flag.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> convergenceCommands() {
        // duration accepts 30 to 3600 seconds and layers accepts 1 to 10. death_reset only flips a
        // boolean.
        return literal("convergence")
                .executes(context -> convergenceStatus(context.getSource()))
                .then(literal("status").executes(context -> convergenceStatus(context.getSource())))
                .then(literal("on").executes(context -> convergence(context.getSource(), true)))
                .then(literal("off").executes(context -> convergence(context.getSource(), false)))
                .then(literal("duration")
                        .then(argument("seconds", IntegerArgumentType.integer(30, 3600))
                                .executes(context -> convergenceDuration(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "seconds")
                                ))))
                .then(literal("layers")
                        .then(argument("count", IntegerArgumentType.integer(1, 10))
                                .executes(context -> convergenceLayers(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "count")
                                ))))
                .then(literal("death_reset")
                        .then(literal("on").executes(context -> convergenceDeathReset(context.getSource(), true)))
                        .then(literal("off").executes(context -> convergenceDeathReset(context.getSource(), false))));
    }

    /**
     * Builds the stats subtree. A bare "stats" and "stats status" both print the counters, and
     * "reset" clears them.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> statsCommands() {
        // reset goes through statsReset, which resets STATS alone. It differs from run reset,
        // which also clears queues and the timeline.
        return literal("stats")
                .executes(context -> stats(context.getSource()))
                .then(literal("status").executes(context -> stats(context.getSource())))
                .then(literal("reset").executes(context -> statsReset(context.getSource())));
    }

    /**
     * Movement on and off are not separate settings. They switch the ghost mode to continuous or
     * burst, exactly like /melvelor ghost mode.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> movementCommands() {
        // history accepts 10 to 600 seconds. quality picks one of two MovementQuality constants,
        // whose sample rate is shown by movementStatus.
        return literal("movement")
                .executes(context -> movementStatus(context.getSource()))
                .then(literal("status").executes(context -> movementStatus(context.getSource())))
                .then(literal("on").executes(context -> ghostMode(context.getSource(), GhostMode.CONTINUOUS)))
                .then(literal("off").executes(context -> ghostMode(context.getSource(), GhostMode.BURST)))
                .then(literal("quality")
                        .then(literal("efficient").executes(context -> movementQuality(context.getSource(), MovementQuality.EFFICIENT)))
                        .then(literal("smooth").executes(context -> movementQuality(context.getSource(), MovementQuality.SMOOTH))))
                .then(literal("idle")
                        .then(literal("on").executes(context -> movementIdle(context.getSource(), true)))
                        .then(literal("off").executes(context -> movementIdle(context.getSource(), false))))
                .then(literal("history")
                        .then(argument("seconds", IntegerArgumentType.integer(10, 600))
                                .executes(context -> movementHistory(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "seconds")
                                ))));
    }

    /**
     * The delay comes from SCHEDULER.currentDelaySeconds and not from config.delaySeconds, so in
     * accelerating mode it shows the value in force now. Phase and layer count come from RUNS. The
     * three counters come from the scheduler.
     */
    private static int status(CommandSourceStack stack) {
        EchoConfig config = MelveLorMod.CONFIG;
        // Read once before the supplier is built, so the line shows the delay at the moment the
        // command runs.
        int currentDelay = MelveLorMod.SCHEDULER.currentDelaySeconds(stack.getServer());
        stack.sendSuccess(() -> Component.literal(
                "Action Echo: " + onOff(config.enabled)
                        + " | " + TimelineController.mode(config).configName() + ' ' + currentDelay + "s"
                        + " | phase " + MelveLorMod.RUNS.currentPhase(stack.getServer()).configName()
                        + " | layers " + MelveLorMod.RUNS.activeLayers(stack.getServer())
                        + " | ghost " + GhostMode.fromConfig(config.ghostMode).configName()
                        + '/' + GhostStyle.fromConfig(config.ghostStyle).configName()
                        + " | queued " + MelveLorMod.SCHEDULER.queued()
                        + " | replayed " + MelveLorMod.SCHEDULER.replayed()
                        + " | skipped/dropped " + MelveLorMod.SCHEDULER.dropped()
        ), false);
        return 1;
    }

    /**
     * Prints the status line first, then one line per feature area, and ends with the event list.
     * The return values of status and eventList are ignored because both always return 1.
     */
    private static int config(CommandSourceStack stack) {
        EchoConfig config = MelveLorMod.CONFIG;
        status(stack);
        stack.sendSuccess(() -> Component.literal(
                "Timeline: start " + config.acceleratingStartSeconds
                        + "s | minimum " + config.acceleratingMinimumSeconds
                        + "s | decrease " + config.acceleratingSecondsPerDay + "s/day"
        ), false);
        // The ghost style and mode are printed as the raw stored strings. status instead passes
        // them through fromConfig, so an unrecognised stored value appears here exactly as it was
        // saved.
        stack.sendSuccess(() -> Component.literal(
                "Ghost: " + config.ghostStyle
                        + " | mode " + config.ghostMode
                        + " | warning " + config.ghostWarningTicks + " ticks"
                        + " | lifetime " + config.ghostLifetimeTicks + " ticks"
                        + " | HUD " + onOff(config.hudEnabled)
                        + " | effects " + onOff(config.visuals)
        ), false);
        stack.sendSuccess(() -> Component.literal(
                "Movement: " + config.movementQuality
                        + " | idle " + onOff(config.movementShowWhileIdle)
                        + " | history limit " + config.movementMaxHistorySeconds + "s"
        ), false);
        // manualShadowLayers above 0 means a forced count. At 0 the line shows automatic control
        // with the Ultimate Fracture target instead.
        stack.sendSuccess(() -> Component.literal(
                "Fracture: phases " + onOff(config.timelinePhasesEnabled)
                        + " | layers " + onOff(config.echoLayersEnabled)
                        + " | spacing " + config.echoLayerSpacingSeconds + "s"
                        + " | shadow control " + (config.manualShadowLayers > 0
                        ? "manual " + config.manualShadowLayers
                        : "automatic (Ultimate target " + config.ultimateFractureLayers + ')')
        ), false);
        stack.sendSuccess(() -> Component.literal(
                "Ultimate Fracture: " + onOff(config.ultimateFractureEnabled)
                        + " | current " + MelveLorMod.RUNS.ultimateFractureLayersNow(stack.getServer()) + " shadows"
                        + " | target " + config.ultimateFractureLayers
                        + " over " + config.ultimateFractureAfterDays + " Minecraft days"
        ), false);
        // paradoxDamage is stored in health points, so it is halved for display. For example, a
        // stored 3.0 prints as 1.5 hearts.
        stack.sendSuccess(() -> Component.literal(
                "Paradox: " + onOff(config.paradoxEnabled)
                        + " | radius " + config.paradoxRadius + " blocks"
                        + " | cooldown " + config.paradoxCooldownSeconds + "s"
                        + " | damage " + (config.paradoxDamage / 2.0D) + " hearts"
        ), false);
        stack.sendSuccess(() -> Component.literal(
                "Convergence: " + onOff(config.convergenceEnabled)
                        + " | duration " + config.convergenceDurationSeconds + "s"
                        + " | layers " + config.convergenceLayers
                        + " | death reset " + onOff(config.convergenceResetOnDeath)
                        + " | completed " + (config.convergenceCompleted ? "YES" : "NO")
        ), false);
        eventList(stack);
        return 1;
    }

    /**
     * Joins one "id ON/OFF" entry per event type after the "Events: " prefix, separated by " | ".
     * If there were no types, the line would be the bare prefix.
     */
    private static int eventList(CommandSourceStack stack) {
        StringJoiner entries = new StringJoiner(" | ", "Events: ", "");
        for (EchoEventType type : EchoEventType.values()) {
            entries.add(type.id() + ' ' + onOff(type.enabled(MelveLorMod.CONFIG)));
        }
        stack.sendSuccess(() -> Component.literal(entries.toString()), false);
        return 1;
    }

    /**
     * Saves the new flag first. Only a disable then asks the scheduler to drop that type's pending
     * echoes, and the number it returns goes into the message. An enable leaves the queue alone
     * and cleared stays 0.
     */
    private static int event(CommandSourceStack stack, EchoEventType type, boolean enabled) {
        type.setEnabled(MelveLorMod.CONFIG, enabled);
        MelveLorMod.CONFIG.save();
        int cleared = enabled ? 0 : MelveLorMod.SCHEDULER.clearEvent(type);
        stack.sendSuccess(() -> Component.literal(
                "Action Echo " + type.label() + ' '
                        + (enabled ? "enabled." : "disabled; " + cleared + " pending echoes cleared.")
        ), true);
        return 1;
    }

    /**
     * In accelerating mode this command changes the starting delay through timelineStart and does
     * not write delaySeconds. Only classic mode stores delaySeconds and refreshes RUNS.
     */
    private static int delay(CommandSourceStack stack, int seconds) {
        EchoConfig config = MelveLorMod.CONFIG;
        if (TimelineController.mode(config) == TimelineMode.ACCELERATING) {
            return timelineStart(stack, seconds);
        }
        config.delaySeconds = seconds;
        config.save();
        MelveLorMod.RUNS.refresh(stack.getServer());
        stack.sendSuccess(() -> Component.literal("New actions will echo after " + seconds + " seconds."), true);
        return 1;
    }

    /**
     * The mode string is written first, so TimelineController.mode(config) already reports the new
     * mode in any later call.
     */
    private static int mode(CommandSourceStack stack, TimelineMode mode) {
        EchoConfig config = MelveLorMod.CONFIG;
        config.timelineMode = mode.configName();
        // Switching to accelerating restarts the countdown with TimelineController.reset, and the
        // message reads start, decrease and minimum after that reset. save is called directly only
        // on the classic branch, which does not reset the accelerating values. Both branches then
        // call RUNS.timelineReset.
        if (mode == TimelineMode.ACCELERATING) {
            TimelineController.reset(config, stack.getServer());
            stack.sendSuccess(() -> Component.literal(
                    "Accelerating timeline enabled and reset: starts at " + config.acceleratingStartSeconds
                            + "s, loses " + config.acceleratingSecondsPerDay + "s/day, stops at "
                            + config.acceleratingMinimumSeconds + "s."
            ), true);
        } else {
            config.save();
            stack.sendSuccess(() -> Component.literal(
                    "Classic timeline enabled: " + config.delaySeconds + " second delay."
            ), true);
        }
        MelveLorMod.RUNS.timelineReset(stack.getServer());
        return 1;
    }

    /**
     * Always prints the accelerating start, minimum and decrease, even in classic mode, next to
     * the current effective delay from the scheduler.
     */
    private static int timelineStatus(CommandSourceStack stack) {
        EchoConfig config = MelveLorMod.CONFIG;
        stack.sendSuccess(() -> Component.literal(
                "Timeline: " + TimelineController.mode(config).configName()
                        + " | current " + MelveLorMod.SCHEDULER.currentDelaySeconds(stack.getServer()) + "s"
                        + " | start " + config.acceleratingStartSeconds + "s"
                        + " | minimum " + config.acceleratingMinimumSeconds + "s"
                        + " | decrease " + config.acceleratingSecondsPerDay + "s/day"
        ), false);
        return 1;
    }

    /**
     * Lowers the minimum when needed so the minimum never exceeds the start. For example, with a
     * minimum of 30 and a new start of 20, the minimum becomes 20. A start above the current
     * minimum leaves the minimum unchanged.
     */
    private static int timelineStart(CommandSourceStack stack, int seconds) {
        EchoConfig config = MelveLorMod.CONFIG;
        config.acceleratingStartSeconds = seconds;
        config.acceleratingMinimumSeconds = Math.min(config.acceleratingMinimumSeconds, seconds);
        // In accelerating mode the timeline is restarted from the new start value. In classic mode
        // the value is only saved and takes effect the next time accelerating mode is chosen.
        if (TimelineController.mode(config) == TimelineMode.ACCELERATING) {
            TimelineController.reset(config, stack.getServer());
        } else {
            config.save();
        }
        MelveLorMod.RUNS.timelineReset(stack.getServer());
        stack.sendSuccess(() -> Component.literal(
                "Timeline starting delay set to " + seconds + " seconds"
                        + (TimelineController.mode(config) == TimelineMode.ACCELERATING ? "; acceleration reset." : ".")
        ), true);
        return 1;
    }

    /**
     * Refuses a minimum above the current start with a failure message and changes nothing. For
     * example, with start 60, minimum 61 fails and 60 is accepted, giving a delay that never
     * shrinks.
     */
    private static int timelineMinimum(CommandSourceStack stack, int seconds) {
        EchoConfig config = MelveLorMod.CONFIG;
        if (seconds > config.acceleratingStartSeconds) {
            stack.sendFailure(Component.literal(
                    "Minimum delay cannot exceed the " + config.acceleratingStartSeconds
                            + " second starting delay."
            ));
            return 0;
        }
        config.acceleratingMinimumSeconds = seconds;
        // An accepted minimum also restarts the convergence finale: start tick -1, zero progress
        // and not completed. The same three writes appear in convergence() and
        // convergenceDuration().
        config.convergenceStartedGameTick = -1L;
        config.convergenceProgressTicks = 0L;
        config.convergenceCompleted = false;
        config.save();
        MelveLorMod.RUNS.timelineReset(stack.getServer());
        stack.sendSuccess(() -> Component.literal("Timeline minimum delay set to " + seconds + " seconds."), true);
        return 1;
    }

    /**
     * Sets the number of seconds lost per Minecraft day. Like timelineStart, it restarts the
     * accelerating timeline only when that mode is active and otherwise just saves.
     */
    private static int timelineDecrease(CommandSourceStack stack, int seconds) {
        EchoConfig config = MelveLorMod.CONFIG;
        config.acceleratingSecondsPerDay = seconds;
        if (TimelineController.mode(config) == TimelineMode.ACCELERATING) {
            TimelineController.reset(config, stack.getServer());
        } else {
            config.save();
        }
        MelveLorMod.RUNS.timelineReset(stack.getServer());
        stack.sendSuccess(() -> Component.literal(
                "Timeline decrease set to " + seconds + " seconds per day"
                        + (TimelineController.mode(config) == TimelineMode.ACCELERATING ? "; acceleration reset." : ".")
        ), true);
        return 1;
    }

    /**
     * Reports the stored mode and style strings and both tick settings, without any seconds
     * conversion.
     */
    private static int ghostStatus(CommandSourceStack stack) {
        EchoConfig config = MelveLorMod.CONFIG;
        stack.sendSuccess(() -> Component.literal(
                "Ghost: " + config.ghostMode + '/' + config.ghostStyle
                        + " | warning " + config.ghostWarningTicks + " ticks"
                        + " | lifetime " + config.ghostLifetimeTicks + " ticks"
        ), false);
        return 1;
    }

    /**
     * After saving, both the movement history and the current ghosts are cleared with clear(), not
     * clearAndPurge, so shadows recorded under the old mode are discarded.
     */
    private static int ghostMode(CommandSourceStack stack, GhostMode mode) {
        MelveLorMod.CONFIG.ghostMode = mode.configName();
        MelveLorMod.CONFIG.save();
        MelveLorMod.MOVEMENT.clear();
        MelveLorMod.GHOSTS.clear();
        stack.sendSuccess(() -> Component.literal("Ghost mode set to " + mode.configName() + '.'), true);
        return 1;
    }

    /**
     * Clears current ghosts so they are not left in the old style. Movement history is kept,
     * unlike with ghostMode.
     */
    private static int ghostStyle(CommandSourceStack stack, GhostStyle style) {
        MelveLorMod.CONFIG.ghostStyle = style.configName();
        MelveLorMod.CONFIG.save();
        MelveLorMod.GHOSTS.clear();
        stack.sendSuccess(() -> Component.literal("Ghost style set to " + style.configName() + '.'), true);
        return 1;
    }

    /**
     * The message converts ticks at 20 per second. For example, 30 ticks shows as 1.5 seconds and
     * 0 as 0.0.
     */
    private static int ghostWarning(CommandSourceStack stack, int ticks) {
        MelveLorMod.CONFIG.ghostWarningTicks = ticks;
        MelveLorMod.CONFIG.save();
        stack.sendSuccess(() -> Component.literal(
                "Ghost warning set to " + ticks + " ticks (" + (ticks / 20.0D) + " seconds) for new echoes."
        ), true);
        return 1;
    }

    /**
     * Within the 4 to 100 tick range, the shown seconds run from 0.2 to 5.0. Nothing already
     * visible is cleared.
     */
    private static int ghostLifetime(CommandSourceStack stack, int ticks) {
        MelveLorMod.CONFIG.ghostLifetimeTicks = ticks;
        MelveLorMod.CONFIG.save();
        stack.sendSuccess(() -> Component.literal(
                "Ghost aftermath set to " + ticks + " ticks (" + (ticks / 20.0D) + " seconds)."
        ), true);
        return 1;
    }

    /**
     * Layer index 0 is taken as the primary delay. MOVEMENT.recordsMovement decides from that
     * delay whether the line says recording or inactive. The frame count and the continuous-shadow
     * count are read live from MOVEMENT and GHOSTS.
     */
    private static int movementStatus(CommandSourceStack stack) {
        EchoConfig config = MelveLorMod.CONFIG;
        MovementQuality quality = MovementQuality.fromConfig(config.movementQuality);
        int primaryDelaySeconds = MelveLorMod.RUNS.layerDelaySeconds(stack.getServer(), 0);
        boolean recording = MelveLorMod.MOVEMENT.recordsMovement(primaryDelaySeconds);
        stack.sendSuccess(() -> Component.literal(
                "Movement shadow: " + GhostMode.fromConfig(config.ghostMode).configName()
                        + " | " + quality.configName() + " (" + quality.samplesPerSecond() + " samples/s)"
                        + " | idle " + onOff(config.movementShowWhileIdle)
                        + " | history " + config.movementMaxHistorySeconds + "s"
                        + " | layers " + MelveLorMod.RUNS.activeLayers(stack.getServer())
                        + " | " + (recording ? "recording" : "inactive")
                        + " | frames " + MelveLorMod.MOVEMENT.queuedFrames()
                        + " | shadows " + MelveLorMod.GHOSTS.continuousCount()
        ), false);
        return 1;
    }

    /**
     * Stores the quality name. Existing movement frames are not cleared here, unlike the history
     * and spacing changes.
     */
    private static int movementQuality(CommandSourceStack stack, MovementQuality quality) {
        MelveLorMod.CONFIG.movementQuality = quality.configName();
        MelveLorMod.CONFIG.save();
        stack.sendSuccess(() -> Component.literal(
                "Movement quality set to " + quality.configName() + " ("
                        + quality.samplesPerSecond() + " samples/second)."
        ), true);
        return 1;
    }

    /**
     * Saves only the idle flag and leaves recorded frames and ghosts unchanged.
     */
    private static int movementIdle(CommandSourceStack stack, boolean enabled) {
        MelveLorMod.CONFIG.movementShowWhileIdle = enabled;
        MelveLorMod.CONFIG.save();
        stack.sendSuccess(() -> Component.literal(
                "Movement shadows while idle " + (enabled ? "enabled." : "disabled.")
        ), true);
        return 1;
    }

    /**
     * The new limit is saved first, then all buffered movement frames are discarded, so shadows
     * rebuild from fresh movement.
     */
    private static int movementHistory(CommandSourceStack stack, int seconds) {
        MelveLorMod.CONFIG.movementMaxHistorySeconds = seconds;
        MelveLorMod.CONFIG.save();
        MelveLorMod.MOVEMENT.clear();
        stack.sendSuccess(() -> Component.literal(
                "Movement history limit set to " + seconds + " seconds; movement history reset."
        ), true);
        return 1;
    }

    /**
     * Paradox shows ARMED only when all four hold: paradox is enabled, the current phase allows
     * it, ghost mode is continuous and the ghost style uses a mannequin. paradoxStatus uses the
     * same four checks, so a change to one should go into both.
     */
    private static int phaseStatus(CommandSourceStack stack) {
        EchoConfig config = MelveLorMod.CONFIG;
        TimelinePhase phase = MelveLorMod.RUNS.currentPhase(stack.getServer());
        boolean paradoxActive = config.paradoxEnabled
                && phase.allowsParadox()
                && GhostMode.fromConfig(config.ghostMode) == GhostMode.CONTINUOUS
                && GhostStyle.fromConfig(config.ghostStyle).usesMannequin();
        stack.sendSuccess(() -> Component.literal(
                "Timeline phase: " + phase.configName()
                        + " | phases " + onOff(config.timelinePhasesEnabled)
                        + " | active layers " + MelveLorMod.RUNS.activeLayers(stack.getServer())
                        + " | paradox " + (paradoxActive ? "ARMED" : "inactive")
        ), false);
        return 1;
    }

    /**
     * Saves the flag and then calls RUNS.refresh so the phase and layers the runs report follow
     * the new setting.
     */
    private static int phases(CommandSourceStack stack, boolean enabled) {
        MelveLorMod.CONFIG.timelinePhasesEnabled = enabled;
        MelveLorMod.CONFIG.save();
        MelveLorMod.RUNS.refresh(stack.getServer());
        stack.sendSuccess(() -> Component.literal(
                "Timeline phases " + (enabled
                        ? "enabled."
                        : "disabled; the run remains in the stable phase.")
        ), true);
        return 1;
    }

    /**
     * Asks RUNS for the delay of each layer index from 0 up to activeLayers-1 and joins them with
     * commas. For example, three layers give "a, b, c" with an "s" after each number. With zero
     * active layers the list is empty.
     */
    private static int layerStatus(CommandSourceStack stack) {
        EchoConfig config = MelveLorMod.CONFIG;
        StringJoiner delays = new StringJoiner(", ");
        int activeLayers = MelveLorMod.RUNS.activeLayers(stack.getServer());
        for (int layerIndex = 0; layerIndex < activeLayers; layerIndex++) {
            delays.add(MelveLorMod.RUNS.layerDelaySeconds(stack.getServer(), layerIndex) + "s");
        }
        stack.sendSuccess(() -> Component.literal(
                "Echo layers: " + onOff(config.echoLayersEnabled)
                        + " | active " + activeLayers
                        + " | delays " + delays
                        + " | spacing " + config.echoLayerSpacingSeconds + "s"
                        + " | " + (config.manualShadowLayers > 0
                        ? "manual count " + config.manualShadowLayers
                        : "automatic, convergence target " + config.convergenceLayers)
        ), false);
        return 1;
    }

    /**
     * Shows the configured active layer count beside the number of continuous ghosts shown now.
     * The two can differ while new layers wait out their delays.
     */
    private static int shadowStatus(CommandSourceStack stack) {
        EchoConfig config = MelveLorMod.CONFIG;
        int activeLayers = MelveLorMod.RUNS.activeLayers(stack.getServer());
        stack.sendSuccess(() -> Component.literal(
                "Shadows: active " + activeLayers
                        + " | control " + (config.manualShadowLayers > 0
                        ? "manual " + config.manualShadowLayers
                        : "automatic (Ultimate target " + config.ultimateFractureLayers + ')')
                        + " | spacing " + config.echoLayerSpacingSeconds + "s"
                        + " | visible now " + MelveLorMod.GHOSTS.continuousCount()
        ), false);
        return 1;
    }

    /**
     * Forcing a count also sets echoLayersEnabled to true, so the manual count is not cancelled by
     * a disabled layer switch. RUNS.refresh runs after the save.
     */
    private static int shadowCount(CommandSourceStack stack, int count) {
        EchoConfig config = MelveLorMod.CONFIG;
        config.manualShadowLayers = count;
        config.echoLayersEnabled = true;
        config.save();
        MelveLorMod.RUNS.refresh(stack.getServer());
        stack.sendSuccess(() -> Component.literal(
                "Shadow count forced to " + count
                        + ". New layers are recording now and will appear after their configured delays."
        ), true);
        return 1;
    }

    /**
     * Writing 0 hands control back to automatic progression. echoLayersEnabled is left as it is.
     * The message reads activeLayers after the refresh has run.
     */
    private static int shadowAutomatic(CommandSourceStack stack) {
        MelveLorMod.CONFIG.manualShadowLayers = 0;
        MelveLorMod.CONFIG.save();
        MelveLorMod.RUNS.refresh(stack.getServer());
        stack.sendSuccess(() -> Component.literal(
                "Shadow count returned to automatic timeline progression; currently "
                        + MelveLorMod.RUNS.activeLayers(stack.getServer())
                        + ", rising toward Ultimate Fracture target "
                        + MelveLorMod.CONFIG.ultimateFractureLayers + '.'
        ), true);
        return 1;
    }

    /**
     * Remaining ticks are divided by TICKS_PER_DAY and printed with one decimal under Locale.ROOT,
     * so the separator is always a dot. For example, 36000 remaining ticks over a 24000-tick day
     * print as 1.5.
     */
    private static int ultimateStatus(CommandSourceStack stack) {
        EchoConfig config = MelveLorMod.CONFIG;
        int current = MelveLorMod.RUNS.ultimateFractureLayersNow(stack.getServer());
        // A Minecraft day lasts 24000 ticks.
        double days = MelveLorMod.RUNS.ultimateRemainingTicks(stack.getServer()) / (double) TimelineController.TICKS_PER_DAY;
        stack.sendSuccess(() -> Component.literal(
                "Ultimate Fracture: " + onOff(config.ultimateFractureEnabled)
                        + " | " + current + " \u2192 " + config.ultimateFractureLayers + " shadows"
                        + " | " + String.format(Locale.ROOT, "%.1f", days) + " Minecraft days remaining"
                        + (config.manualShadowLayers > 0
                        ? " | automatic count hidden by manual shadow count " + config.manualShadowLayers
                        : "")
        ), false);
        return 1;
    }

    /**
     * An enable schedules a new run of the ramp only when no trigger is set (trigger tick below 0)
     * or the last one was already announced. A disable, or an enable with a pending unannounced
     * trigger, takes the else branch: it saves and refreshes without rescheduling.
     */
    private static int ultimateEnabled(CommandSourceStack stack, boolean enabled) {
        EchoConfig config = MelveLorMod.CONFIG;
        config.ultimateFractureEnabled = enabled;
        if (enabled && (config.ultimateFractureTriggerGameTick < 0L || config.ultimateFractureAnnounced)) {
            MelveLorMod.RUNS.scheduleUltimateAfter(stack.getServer(), config.ultimateFractureAfterDays);
        } else {
            config.save();
            MelveLorMod.RUNS.refresh(stack.getServer());
        }
        stack.sendSuccess(() -> Component.literal(
                "Ultimate Fracture " + (enabled
                        ? "enabled."
                        : "disabled; normal phase layers restored.")
        ), true);
        return 1;
    }

    /**
     * Always reschedules, whatever the current trigger. The message reads the start and target
     * layers from config after scheduleUltimateAfter has run.
     */
    private static int ultimateAfter(CommandSourceStack stack, int days) {
        MelveLorMod.RUNS.scheduleUltimateAfter(stack.getServer(), days);
        stack.sendSuccess(() -> Component.literal(
                "Ultimate Fracture rescheduled: the current "
                        + MelveLorMod.CONFIG.ultimateFractureStartLayers
                        + " shadows will rise gradually to "
                        + MelveLorMod.CONFIG.ultimateFractureLayers
                        + " over " + days + " Minecraft days."
        ), true);
        return 1;
    }

    /**
     * Lowers the start and last-announced counts so neither exceeds the new target. For example,
     * lowering the target from 8 to 5 with start 6 and last announced 7 leaves both at 5. Raising
     * the target changes neither.
     */
    private static int ultimateLayers(CommandSourceStack stack, int count) {
        EchoConfig config = MelveLorMod.CONFIG;
        config.ultimateFractureLayers = count;
        config.ultimateFractureStartLayers = Math.min(config.ultimateFractureStartLayers, count);
        config.ultimateFractureLastAnnouncedLayers = Math.min(config.ultimateFractureLastAnnouncedLayers, count);
        config.save();
        MelveLorMod.RUNS.refresh(stack.getServer());
        stack.sendSuccess(() -> Component.literal(
                "Ultimate Fracture target set to " + count + " shadows."
        ), true);
        return 1;
    }

    /**
     * Sends its reply with false, so only the sender sees it, and leaves the countdown and config
     * as they are.
     */
    private static int ultimatePreview(CommandSourceStack stack) {
        MelveLorMod.RUNS.previewUltimateFracture(stack.getServer());
        stack.sendSuccess(() -> Component.literal(
                "Ultimate Fracture title previewed; the countdown was not changed."
        ), false);
        return 1;
    }

    /**
     * clearAndPurge returns the number of shadows removed, and that number goes into the message.
     * Movement history is emptied too, but the action queue is not.
     */
    private static int shadowClear(CommandSourceStack stack) {
        int removed = MelveLorMod.GHOSTS.clearAndPurge(stack.getServer(), true);
        MelveLorMod.MOVEMENT.clear();
        stack.sendSuccess(() -> Component.literal(
                "Cleared " + removed + " current or orphaned shadows and reset movement history. "
                        + "Fresh shadows will form from new movement."
        ), true);
        return 1;
    }

    /**
     * Saves the flag and then refreshes RUNS so the number of active layers follows it.
     */
    private static int layers(CommandSourceStack stack, boolean enabled) {
        MelveLorMod.CONFIG.echoLayersEnabled = enabled;
        MelveLorMod.CONFIG.save();
        MelveLorMod.RUNS.refresh(stack.getServer());
        stack.sendSuccess(() -> Component.literal(
                "Additional echo layers " + (enabled
                        ? "enabled."
                        : "disabled; secondary echoes cleared.")
        ), true);
        return 1;
    }

    /**
     * Movement frames are cleared because layer delays depend on the spacing. The scheduler queue
     * is left alone, which keeps pending action echoes on their old timing.
     */
    private static int layerSpacing(CommandSourceStack stack, int seconds) {
        MelveLorMod.CONFIG.echoLayerSpacingSeconds = seconds;
        MelveLorMod.CONFIG.save();
        MelveLorMod.MOVEMENT.clear();
        stack.sendSuccess(() -> Component.literal(
                "Echo layer spacing set to " + seconds
                        + " seconds; movement history reset. Pending action echoes keep their timing."
        ), true);
        return 1;
    }

    /**
     * Uses the same four conditions as phaseStatus to decide between ARMED and inactive, and
     * halves the stored damage into hearts.
     */
    private static int paradoxStatus(CommandSourceStack stack) {
        EchoConfig config = MelveLorMod.CONFIG;
        boolean active = config.paradoxEnabled
                && MelveLorMod.RUNS.currentPhase(stack.getServer()).allowsParadox()
                && GhostMode.fromConfig(config.ghostMode) == GhostMode.CONTINUOUS
                && GhostStyle.fromConfig(config.ghostStyle).usesMannequin();
        stack.sendSuccess(() -> Component.literal(
                "Paradox collisions: " + onOff(config.paradoxEnabled)
                        + " | " + (active ? "ARMED" : "inactive")
                        + " | radius " + config.paradoxRadius + " blocks"
                        + " | cooldown " + config.paradoxCooldownSeconds + "s"
                        + " | damage " + (config.paradoxDamage / 2.0D) + " hearts"
        ), false);
        return 1;
    }

    /**
     * Only the flag changes. Whether collisions are actually armed still depends on phase, ghost
     * mode and ghost style, as shown by paradoxStatus.
     */
    private static int paradox(CommandSourceStack stack, boolean enabled) {
        MelveLorMod.CONFIG.paradoxEnabled = enabled;
        MelveLorMod.CONFIG.save();
        stack.sendSuccess(() -> Component.literal(
                "Paradox collisions " + (enabled
                        ? "enabled; they arm in the unstable phase."
                        : "disabled.")
        ), true);
        return 1;
    }

    /**
     * The value arrives already range-checked from 0.5 to 4.0 blocks and is stored as given.
     */
    private static int paradoxRadius(CommandSourceStack stack, double radius) {
        MelveLorMod.CONFIG.paradoxRadius = radius;
        MelveLorMod.CONFIG.save();
        stack.sendSuccess(() -> Component.literal(
                "Paradox collision radius set to " + radius + " blocks."
        ), true);
        return 1;
    }

    /**
     * Stores the cooldown in whole seconds, from 1 to 120 as the argument allows.
     */
    private static int paradoxCooldown(CommandSourceStack stack, int seconds) {
        MelveLorMod.CONFIG.paradoxCooldownSeconds = seconds;
        MelveLorMod.CONFIG.save();
        stack.sendSuccess(() -> Component.literal(
                "Paradox cooldown set to " + seconds + " seconds."
        ), true);
        return 1;
    }

    /**
     * Input from 0 to 10 hearts is stored as 0 to 20 health points. For example, 1.5 hearts is
     * stored as 3.0, and config or paradoxStatus shows it again as 1.5.
     */
    private static int paradoxDamage(CommandSourceStack stack, double hearts) {
        // Damage is stored in health points, two per heart.
        MelveLorMod.CONFIG.paradoxDamage = hearts * 2.0D;
        MelveLorMod.CONFIG.save();
        stack.sendSuccess(() -> Component.literal("Paradox damage set to " + hearts + " hearts."), true);
        return 1;
    }

    /**
     * The remaining time is always computed but shown only while the phase is CONVERGENCE.
     */
    private static int convergenceStatus(CommandSourceStack stack) {
        EchoConfig config = MelveLorMod.CONFIG;
        TimelinePhase phase = MelveLorMod.RUNS.currentPhase(stack.getServer());
        int remaining = MelveLorMod.RUNS.convergenceRemainingSeconds(stack.getServer());
        stack.sendSuccess(() -> Component.literal(
                "Convergence: " + onOff(config.convergenceEnabled)
                        + " | phase " + phase.configName()
                        + " | duration " + config.convergenceDurationSeconds + "s"
                        + " | layers " + config.convergenceLayers
                        + (phase == TimelinePhase.CONVERGENCE ? " | remaining " + remaining + "s" : "")
                        + " | death reset " + onOff(config.convergenceResetOnDeath)
                        + " | completed " + (config.convergenceCompleted ? "YES" : "NO")
        ), false);
        return 1;
    }

    /**
     * Both enabling and disabling clear the finale's start tick, progress and completed flag, so a
     * later enable starts from scratch.
     */
    private static int convergence(CommandSourceStack stack, boolean enabled) {
        EchoConfig config = MelveLorMod.CONFIG;
        config.convergenceEnabled = enabled;
        config.convergenceStartedGameTick = -1L;
        config.convergenceProgressTicks = 0L;
        config.convergenceCompleted = false;
        config.save();
        MelveLorMod.RUNS.refresh(stack.getServer());
        stack.sendSuccess(() -> Component.literal(
                "Convergence finale " + (enabled ? "enabled and reset." : "disabled.")
        ), true);
        return 1;
    }

    /**
     * A new duration also restarts the finale with the same three resets, so progress made under
     * the old length is dropped.
     */
    private static int convergenceDuration(CommandSourceStack stack, int seconds) {
        EchoConfig config = MelveLorMod.CONFIG;
        config.convergenceDurationSeconds = seconds;
        config.convergenceStartedGameTick = -1L;
        config.convergenceProgressTicks = 0L;
        config.convergenceCompleted = false;
        config.save();
        MelveLorMod.RUNS.refresh(stack.getServer());
        stack.sendSuccess(() -> Component.literal(
                "Convergence duration set to " + seconds + " seconds; the finale was reset."
        ), true);
        return 1;
    }

    /**
     * Progress is kept. When a manual shadow count is set, the message says that count is
     * overriding this value.
     */
    private static int convergenceLayers(CommandSourceStack stack, int layers) {
        EchoConfig config = MelveLorMod.CONFIG;
        config.convergenceLayers = layers;
        config.save();
        MelveLorMod.RUNS.refresh(stack.getServer());
        stack.sendSuccess(() -> Component.literal(
                "Automatic Convergence will use " + layers + " echo layers"
                        + (config.manualShadowLayers > 0
                        ? "; manual shadow count " + config.manualShadowLayers + " is currently overriding it."
                        : ".")
        ), true);
        return 1;
    }

    /**
     * Only the flag is saved. No progress is reset and no refresh runs.
     */
    private static int convergenceDeathReset(CommandSourceStack stack, boolean enabled) {
        MelveLorMod.CONFIG.convergenceResetOnDeath = enabled;
        MelveLorMod.CONFIG.save();
        stack.sendSuccess(() -> Component.literal(
                "Convergence death reset " + (enabled ? "enabled." : "disabled.")
        ), true);
        return 1;
    }

    /**
     * Sends two lines, first the action counters and then the impact counters. Echoed damage is
     * printed with one decimal under Locale.ROOT.
     */
    private static int stats(CommandSourceStack stack) {
        EchoStats stats = MelveLorMod.STATS;
        stack.sendSuccess(() -> Component.literal(
                "Run statistics: elapsed " + stats.elapsed(stack.getServer())
                        + " | recorded " + stats.actionsRecorded()
                        + " | replayed " + stats.actionsReplayed()
                        + " | dropped " + stats.actionsDropped()
        ), false);
        stack.sendSuccess(() -> Component.literal(
                "Impact: paradoxes " + stats.paradoxCollisions()
                        + " | blocks broken " + stats.echoedBlocksBroken()
                        + " | damage echoed " + String.format(Locale.ROOT, "%.1f", stats.echoedDamage())
                        + " | peak shadows " + stats.peakShadows()
                        + " | convergence wins/failures " + stats.convergenceWins()
                        + '/' + stats.convergenceFailures()
        ), false);
        return 1;
    }

    /**
     * Resets only the statistics and reports with true, so other operators see it.
     */
    private static int statsReset(CommandSourceStack stack) {
        MelveLorMod.STATS.reset(stack.getServer());
        stack.sendSuccess(() -> Component.literal("Action Echo run statistics reset."), true);
        return 1;
    }

    /**
     * Restarts the timeline, empties the action queue, purges ghosts, clears movement, resets
     * statistics and then calls RUNS.timelineReset last, after all the other stores are emptied.
     * enabled is not changed and there is no direct config save here.
     */
    private static int runReset(CommandSourceStack stack) {
        TimelineController.reset(MelveLorMod.CONFIG, stack.getServer());
        MelveLorMod.SCHEDULER.clear();
        MelveLorMod.GHOSTS.clearAndPurge(stack.getServer(), true);
        MelveLorMod.MOVEMENT.clear();
        MelveLorMod.STATS.reset(stack.getServer());
        MelveLorMod.RUNS.timelineReset(stack.getServer());
        stack.sendSuccess(() -> Component.literal(
                "Action Echo run reset: stable timeline, empty queues, fresh statistics."
        ), true);
        return 1;
    }

    /**
     * Needs a player as the source: from the console, getPlayerOrException throws
     * CommandSyntaxException, which Brigadier reports before the style check runs.
     */
    private static int preview(CommandSourceStack stack) throws CommandSyntaxException {
        ServerPlayer player = stack.getPlayerOrException();
        // With style OFF there is nothing to draw, so the command fails and returns 0.
        if (GhostStyle.fromConfig(MelveLorMod.CONFIG.ghostStyle) == GhostStyle.OFF) {
            stack.sendFailure(Component.literal("Ghosts are disabled. Choose a style with /melvelor ghost style first."));
            return 0;
        }
        // Shows one ghost at the sender's level from a snapshot of the player's main hand. No
        // success message is sent.
        MelveLorMod.GHOSTS.show(stack.getLevel(), EchoRecorder.snapshot(player, InteractionHand.MAIN_HAND));
        return 1;
    }

    /**
     * Saves only the HUD flag and announces the change to operators.
     */
    private static int hud(CommandSourceStack stack, boolean enabled) {
        MelveLorMod.CONFIG.hudEnabled = enabled;
        MelveLorMod.CONFIG.save();
        stack.sendSuccess(() -> Component.literal(
                "Action Echo HUD " + (enabled ? "enabled." : "disabled.")
        ), true);
        return 1;
    }

    /**
     * Stores the visuals flag, which the config report shows as "effects".
     */
    private static int visuals(CommandSourceStack stack, boolean enabled) {
        MelveLorMod.CONFIG.visuals = enabled;
        MelveLorMod.CONFIG.save();
        stack.sendSuccess(() -> Component.literal(
                "Action Echo particles and sounds " + (enabled ? "enabled." : "disabled.")
        ), true);
        return 1;
    }

    /**
     * Gives the ON or OFF label used in every status line.
     */
    private static String onOff(boolean value) {
        return value ? "ON" : "OFF";
    }
}
