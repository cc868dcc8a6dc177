// Stand-in for Minecraft's dedicated server main: loads the mod, makes the world and its player,
// prints what was registered, then runs console commands from standard input, one a line.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.MixinAgent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

public final class Main {
    private final MinecraftServer server;
    private int messagesShown;

    public Main(MinecraftServer server) { this.server = server; }

    /**
     * Unlike Minecraft's server main, this parses no options and opens no network listener. The
     * world is built in this process, the mod's registrations are printed, and each line of
     * standard input runs through run until input ends or "stop" is read. The server never ticks
     * by itself, so game time moves only through the tick command.
     */
    public static void main(String[] args) throws Exception {
        MinecraftServer server = MinecraftServer.start(0L);
        System.out.println("Mixin library loaded " + MixinAgent.configs() + "; mixins applied to " + new java.util.TreeSet<>(MixinAgent.TRANSFORMED));
        System.out.println("Mods: " + ModLoader.mods() + "; event bus subscribers registered: " + ModLoader.subscribers().size());
        ModLoader.subscribers().forEach(name -> System.out.println("  " + name));
        System.out.println("Registered under tnt_ultra: " + count(ForgeRegistries.BLOCKS) + " blocks, " + count(ForgeRegistries.ITEMS)
                + " items, " + count(ForgeRegistries.ENTITY_TYPES) + " entity types, " + count(ForgeRegistries.MOB_EFFECTS)
                + " effects, " + count(ForgeRegistries.SOUND_EVENTS) + " sounds");
        System.out.println("Client: " + Minecraft.entityRenderers().size() + " entity renderers, " + Minecraft.blockEntityRenderers().size()
                + " block entity renderers, model layers " + Minecraft.bakedLayers().keySet());
        System.out.println("Flat overworld ready; player at 0 64 0. Type commands, 'stop' to end.");
        Main console = new Main(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            if (line.trim().equals("stop")) break;
            System.out.print(console.run(line));
            System.out.flush();
        }
        System.out.println("Stopping the server");
    }

    private static long count(IForgeRegistry<?> registry) {
        return registry.getKeys().stream().filter(id -> id.m_135827_().equals("tnt_ultra")).count();
    }

    /** Runs one command; returns what it prints, then every message the player got meanwhile. */
    public String run(String line) {
        StringBuilder out = new StringBuilder();
        try {
            execute(line.trim().split("\\s+"), out);
        } catch (RuntimeException failure) {
            out.append("error: ").append(failure).append('\n');
        }
        List<Component> messages = server.player().messages;
        for (; messagesShown < messages.size(); messagesShown++) out.append("[message] ").append(messages.get(messagesShown).getString()).append('\n');
        return out.toString();
    }

    private void execute(String[] a, StringBuilder out) {
        ServerLevel level = server.level();
        ServerPlayer player = server.player();
        // These are not Minecraft's commands. They take no slash and no target selectors, and
        // their arguments are positional. A bad number or a missing argument ends as a
        // RuntimeException, which run prints as an error.
        switch (a[0]) {
            case "give" -> {
                ItemStack stack = new ItemStack(item(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1);
                // This replaces the main-hand stack, where Minecraft's give adds the items to the
                // target's inventory.
                player.setItemInHand(InteractionHand.MAIN_HAND, stack);
                out.append("holding ").append(stack).append('\n');
            }
            case "sneak" -> {
                player.setShiftKeyDown(a[1].equals("on"));
                if (player.m_6144_()) player.stopRiding();
                out.append("sneaking ").append(player.m_6144_()).append('\n');
            }
            case "tp" -> {
                player.stopRiding();
                player.m_7678_(num(a[1]), num(a[2]), num(a[3]), a.length > 5 ? (float) num(a[4]) : player.m_146908_(), a.length > 5 ? (float) num(a[5]) : player.m_146909_());
                out.append("at ").append(player.m_20182_()).append(" yaw ").append(player.m_146908_()).append(" pitch ").append(player.m_146909_()).append('\n');
            }
            case "use" -> {
                InteractionResult result;
                if (a.length >= 4) {
                    BlockPos pos = pos(a, 1);
                    Direction face = a.length > 4 ? Direction.valueOf(a[4].toUpperCase(Locale.ROOT)) : Direction.UP;
                    Vec3 hit = Vec3.m_82512_(pos).m_82520_(face.m_122429_() * 0.5D, face.getStepY() * 0.5D, face.m_122431_() * 0.5D);
                    result = ServerPlayerGameMode.useItemOn(player, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
                    if (!result.m_19077_() && result != InteractionResult.FAIL) result = ServerPlayerGameMode.useItem(player, InteractionHand.MAIN_HAND);
                } else {
                    result = ServerPlayerGameMode.useItem(player, InteractionHand.MAIN_HAND);
                }
                out.append(result).append('\n');
            }
            case "interact" -> out.append(ServerPlayerGameMode.interactOn(player, entity(a[1]), InteractionHand.MAIN_HAND)).append('\n');
            case "attack" -> out.append(entity(a[1]).m_6469_(level.m_269111_().playerAttack(player), a.length > 2 ? (float) num(a[2]) : 1.0F) ? "hurt\n" : "no effect\n");
            case "break" -> out.append(ServerPlayerGameMode.destroyBlock(player, pos(a, 1)) ? "broken\n" : "not broken\n");
            // Here saving also reads the level back, through ServerLevel.save, where Minecraft's
            // save only writes to disk.
            case "save" -> out.append(level.save()).append('\n');
            case "remap" -> {
                List<ResourceLocation> missing = List.of(new ResourceLocation(a[1]));
                Object block = ModLoader.remapMissing(Registries.f_256747_, missing).getAllMappings().get(0).getTarget();
                Object item = ModLoader.remapMissing(Registries.f_256913_, missing).getAllMappings().get(0).getTarget();
                out.append("block ").append(block == null ? "stays missing" : ForgeRegistries.BLOCKS.getKey((Block) block)).append('\n');
                out.append("item ").append(item == null ? "stays missing" : ForgeRegistries.ITEMS.getKey((Item) item)).append('\n');
            }
            // The key press goes to the client running in this same process, which a dedicated
            // server would not have.
            case "key" -> { Minecraft.m_91087_().press(a[1]); out.append("pressed ").append(a[1]).append('\n'); }
            case "setblock" -> {
                BlockState state = state(String.join("", java.util.Arrays.copyOfRange(a, 4, a.length)));
                level.m_7731_(pos(a, 1), state, 3);
                out.append(pos(a, 1)).append(" = ").append(level.m_8055_(pos(a, 1))).append('\n');
            }
            case "summon", "spawn" -> {
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(a[1]));
                if (type == null) throw new IllegalArgumentException("unknown entity " + a[1]);
                // "spawn" has no Minecraft counterpart: it tries a natural spawn, which the type's
                // placement rule can refuse.
                Entity entity = a[0].equals("summon") ? level.spawn(type, pos(a, 2), MobSpawnType.COMMAND) : level.spawnNaturally(type, pos(a, 2));
                out.append(entity == null ? "not spawned" : "spawned " + describe(entity)).append('\n');
            }
            case "tick" -> {
                // All the requested ticks run at once, rather than on the server's timed loop.
                server.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                out.append("time ").append(level.m_46467_()).append('\n');
            }
            case "block" -> out.append(pos(a, 1)).append(" = ").append(level.m_8055_(pos(a, 1))).append(drawnAs(pos(a, 1))).append('\n');
            case "count" -> {
                Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(a[1]));
                BlockPos from = pos(a, 2), to = pos(a, 5);
                int found = 0;
                for (int x = Math.min(from.m_123341_(), to.m_123341_()); x <= Math.max(from.m_123341_(), to.m_123341_()); x++)
                    for (int y = Math.min(from.m_123342_(), to.m_123342_()); y <= Math.max(from.m_123342_(), to.m_123342_()); y++)
                        for (int z = Math.min(from.m_123343_(), to.m_123343_()); z <= Math.max(from.m_123343_(), to.m_123343_()); z++)
                            if (level.m_8055_(new BlockPos(x, y, z)).m_60734_() == block) found++;
                out.append(found).append(' ').append(a[1]).append('\n');
            }
            case "entities" -> {
                double radius = a.length > 1 ? num(a[1]) : 32.0D;
                for (Entity entity : level.m_45976_(Entity.class, new AABB(player.m_20182_(), player.m_20182_()).m_82400_(radius))) {
                    out.append(describe(entity)).append('\n');
                }
            }
            case "player" -> {
                out.append("health ").append(player.m_21223_()).append('/').append(player.m_21233_()).append(player.m_6084_() ? "" : " (dead)")
                        .append(", food ").append(player.m_36324_().getFoodLevel()).append(", at ").append(player.m_20182_()).append('\n');
                for (MobEffectInstance effect : player.getActiveEffects()) out.append("effect ").append(effect).append('\n');
                out.append("main hand: ").append(player.m_21205_()).append('\n').append("off hand: ").append(player.m_21206_()).append('\n');
                out.append("recipes known: ").append(player.knownRecipes().size()).append('\n');
            }
            case "tooltip" -> {
                List<Component> lines = new ArrayList<>();
                ItemStack stack = a.length > 1 ? new ItemStack(item(a[1])) : player.m_21205_();
                lines.add(stack.m_41786_());
                stack.m_41720_().m_7373_(stack, level, lines, TooltipFlag.NORMAL);
                lines.forEach(text -> out.append(text.getString()).append('\n'));
            }
            case "tab" -> ModLoader.tabs().forEach((key, stacks) -> {
                out.append(key.m_135782_()).append(':').append('\n');
                stacks.forEach(stack -> out.append("  ").append(ForgeRegistries.ITEMS.getKey(stack.m_41720_())).append('\n'));
            });
            default -> out.append("unknown command ").append(a[0]).append('\n');
        }
    }

    private static double num(String text) { return Double.parseDouble(text); }

    private static BlockPos pos(String[] a, int from) { return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2])); }

    /** An item id; without a namespace, the mod's item, else the vanilla one. */
    private static Item item(String id) {
        Item item = id.contains(":") ? ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)) : null;
        if (item == null && !id.contains(":")) item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("tnt_ultra", id));
        if (item == null && !id.contains(":")) item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", id));
        if (item == null) throw new IllegalArgumentException("unknown item " + id);
        return item;
    }

    private Entity entity(String id) {
        Entity entity = server.level().m_6815_(Integer.parseInt(id));
        if (entity == null) throw new IllegalArgumentException("no entity " + id);
        return entity;
    }

    /** A block state from "id[name=value,...]". */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState state(String text) {
        int open = text.indexOf('[');
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(open < 0 ? text : text.substring(0, open)));
        if (block == null) throw new IllegalArgumentException("unknown block " + text);
        BlockState state = block.m_49966_();
        if (open >= 0) {
            for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
                String[] kv = pair.split("=");
                Property property = state.m_61147_().stream().filter(p -> p.m_61708_().equals(kv[0])).findFirst().orElseThrow();
                state = state.m_61124_(property, (Comparable) property.getValue(kv[1]).orElseThrow());
            }
        }
        return state;
    }

    /** What the client draws at a block's place instead of its own model (a block entity's renderer), if anything. */
    private static String drawnAs(BlockPos pos) {
        // A whole client frame is rendered in this process just to read back what it drew.
        Minecraft.m_91087_().renderFrame();
        return Minecraft.lastFrame().blocks().stream().filter(draw -> pos.equals(draw.pos())).findFirst()
                .map(draw -> " drawn as " + ForgeRegistries.BLOCKS.getKey(draw.state().m_60734_())).orElse("");
    }

    private static String describe(Entity entity) {
        StringBuilder text = new StringBuilder("#").append(entity.m_19879_()).append(' ').append(entity.getType())
                .append(String.format(Locale.ROOT, " at %.1f %.1f %.1f", entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
        if (entity.m_8077_()) text.append(" named \"").append(entity.m_7770_().getString()).append('"');
        if (entity instanceof LivingEntity living) text.append(" health ").append(living.m_21223_());
        if (entity instanceof PrimedTnt tnt) text.append(" fuse ").append(tnt.m_32100_());
        if (entity.isOnFire()) text.append(" burning");
        if (entity instanceof Creeper creeper && creeper.isPowered()) text.append(" charged");
        if (entity.isInvisible()) text.append(" invisible");
        PlayerTeam team = entity.m_9236_() instanceof ServerLevel level ? level.getScoreboard().getPlayersTeam(entity.getScoreboardName()) : null;
        if (team != null) text.append(" team ").append(team.getName()).append(" (name tag ").append(team.getNameTagVisibility()).append(')');
        if (entity.m_20202_() != null) text.append(" riding #").append(entity.m_20202_().m_19879_());
        if (entity instanceof Mob mob && mob.m_5448_() != null) text.append(" target #").append(mob.m_5448_().m_19879_());
        if (!entity.getPersistentData().m_128456_()) text.append(' ').append(entity.getPersistentData());
        return text.toString();
    }
}
