// Stand-in for Minecraft's Entity: position, motion with plain gravity and block collision, ids,
// names, fire, riding, synched data and Forge's persistent data.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    private Vec3 motion = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    public float f_19859_;
    public float f_19860_;
    public boolean f_19794_;
    public int f_19797_;
    public boolean f_19812_;
    public boolean f_19864_;
    protected final RandomSource f_19796_ = RandomSource.create();
    protected final SynchedEntityData f_19804_ = new SynchedEntityData();
    private boolean onGround;
    private boolean noGravity;
    private boolean removed;
    private int fireTicks;
    private int frozenTicks;
    private boolean invisible;
    private boolean invulnerable;
    private Component customName;
    private boolean customNameVisible;
    protected float fallDistance;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private CompoundTag persistentData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        m_8097_();
    }

    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);

    public EntityType<?> getType() { return type; }
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public UUID getUUID() { return m_20148_(); }
    public void setUUID(UUID id) { uuid = id; }
    public CompoundTag getPersistentData() { return persistentData == null ? persistentData = new CompoundTag() : persistentData; }
    public DamageSources m_269291_() { return level.m_269111_(); }

    // ---- position and motion ----

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double m_20227_(double scale) { return y + type.height() * scale; }
    public double m_20188_() { return y + type.height() * 0.85D; }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public AABB m_20191_() { double w = type.width() / 2.0D; return new AABB(x - w, y, z - w, x + w, y + type.height(), z + w); }

    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_6027_(double x, double y, double z) { m_6034_(x, y, z); f_19854_ = x; f_19855_ = y; f_19856_ = z; }
    public void m_7678_(double x, double y, double z, float yaw, float pitch) { m_6027_(x, y, z); m_146922_(yaw); m_146926_(pitch); }
    public void m_6021_(double x, double y, double z) { m_6027_(x, y, z); }

    public Vec3 m_20184_() { return motion; }
    public void m_20256_(Vec3 motion) { this.motion = motion; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yaw) { yRot = yaw; }
    public void m_146926_(float pitch) { xRot = pitch; }
    public void m_5616_(float yaw) { }
    public void m_5618_(float yaw) { }
    public Vec3 m_20154_() { return Vec3.m_82498_(xRot, yRot); }

    public double m_20238_(Vec3 to) { return m_20182_().distanceToSqr(to); }
    public double m_20280_(Entity other) { return m_20238_(other.m_20182_()); }

    public boolean m_20096_() { return onGround; }
    public void m_20242_(boolean value) { noGravity = value; }
    public boolean isNoGravity() { return noGravity; }
    public void m_183634_() { fallDistance = 0.0F; }

    /** Moves by a step, stopping at blocks with a collision shape (unless noPhysics is set). */
    public void move(Vec3 step) {
        // Unlike Minecraft's move, nothing steps up onto a block or slides up to a surface: each
        // axis takes its whole step or, if that spot collides, stays put, vertical first, then x,
        // then z.
        if (f_19794_) {
            m_6034_(x + step.f_82479_, y + step.f_82480_, z + step.f_82481_);
            return;
        }
        double ny = y + step.f_82480_;
        onGround = false;
        if (collides(x, ny, z)) {
            if (step.f_82480_ < 0.0D) {
                // Landing uses the next whole block boundary rather than, as in Minecraft's move,
                // the top of the shape that was hit, so a low block can leave a gap under the
                // feet.
                ny = Math.floor(ny) + 1.0D;
                while (collides(x, ny, z) && ny < y + 1.0D) ny += 1.0D;
                // A fall never lifts: a block the entity was already set into (a digger sinking) holds it where it is.
                ny = Math.min(ny, y);
                onGround = true;
                if (fallDistance > 0.0F) { m_142535_(fallDistance, 1.0F, m_269291_().fall()); fallDistance = 0.0F; }
            } else {
                ny = y;
            }
            motion = new Vec3(motion.f_82479_, 0.0D, motion.f_82481_);
        } else if (step.f_82480_ < 0.0D) {
            fallDistance -= (float) step.f_82480_;
        }
        double nx = x + step.f_82479_, nz = z + step.f_82481_;
        if (collides(nx, ny, z)) { nx = x; motion = new Vec3(0.0D, motion.f_82480_, motion.f_82481_); }
        if (collides(nx, ny, nz)) { nz = z; motion = new Vec3(motion.f_82479_, motion.f_82480_, 0.0D); }
        m_6034_(nx, ny, nz);
    }

    protected boolean collides(double px, double py, double pz) {
        double w = type.width() / 2.0D - 1.0E-3D;
        AABB box = new AABB(px - w, py + 1.0E-3D, pz - w, px + w, py + Math.max(type.height(), 0.01F) - 1.0E-3D, pz + w);
        for (int bx = (int) Math.floor(box.minX); bx <= (int) Math.floor(box.maxX); bx++)
            for (int by = (int) Math.floor(box.minY); by <= (int) Math.floor(box.maxY); by++)
                for (int bz = (int) Math.floor(box.minZ); bz <= (int) Math.floor(box.maxZ); bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    VoxelShape shape = level.m_8055_(pos).m_60812_(level, pos);
                    if (!shape.m_83281_()) {
                        AABB cell = shape.box();
                        if (new AABB(bx + cell.minX, by + cell.minY, bz + cell.minZ, bx + cell.maxX, by + cell.maxY, bz + cell.maxZ).intersects(box)) return true;
                    }
                }
        return false;
    }

    /** Plain physics for things that fall: gravity, a step, and drag. */
    protected void fall(double gravity, double drag) {
        if (!noGravity) motion = motion.m_82520_(0.0D, -gravity, 0.0D);
        move(motion);
        motion = motion.m_82490_(drag);
        if (onGround) motion = new Vec3(motion.f_82479_ * 0.7D, motion.f_82480_, motion.f_82481_ * 0.7D);
    }

    /** The blocks this entity stands on and stands in are told about it. */
    protected void touchBlocks() {
        BlockPos below = BlockPos.m_274561_(x, y - 0.2D, z);
        if (onGround) {
            BlockState floor = level.m_8055_(below);
            floor.m_60734_().m_141947_(level, below, floor, this);
        }
        AABB box = m_20191_();
        for (int bx = (int) Math.floor(box.minX); bx <= (int) Math.floor(box.maxX - 1.0E-3D); bx++)
            for (int by = (int) Math.floor(box.minY); by <= (int) Math.floor(box.maxY - 1.0E-3D); by++)
                for (int bz = (int) Math.floor(box.minZ); bz <= (int) Math.floor(box.maxZ - 1.0E-3D); bz++) {
                    if (removed) return;
                    BlockPos pos = new BlockPos(bx, by, bz);
                    BlockState state = level.m_8055_(pos);
                    if (!state.m_60795_()) state.m_60734_().m_7892_(state, level, pos, this);
                }
    }

    // ---- life ----

    public void m_8119_() { baseTick(); }

    protected void baseTick() {
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        f_19859_ = yRot; f_19860_ = xRot;
        // Each second on fire hurts here with no other checks; Minecraft's baseTick instead burns
        // a fire-immune entity out four times faster without hurting it.
        if (fireTicks > 0) {
            if (fireTicks % 20 == 0) m_6469_(m_269291_().onFire(), 1.0F);
            fireTicks--;
        }
    }

    public boolean m_6084_() { return !removed; }
    public boolean m_213877_() { return removed; }
    public void m_146870_() {
        removed = true;
        stopRiding();
        for (Entity passenger : new ArrayList<>(passengers)) passenger.stopRiding();
    }

    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean value) { invulnerable = value; }

    /**
     * Overwrites any longer burn; Minecraft's version of this method only ever lengthens it and,
     * for living entities, shortens it by fire protection.
     */
    public void m_20254_(int seconds) { fireTicks = seconds * 20; }
    public boolean isOnFire() { return fireTicks > 0; }
    public void m_146917_(int ticks) { frozenTicks = ticks; }
    public int m_146888_() { return frozenTicks; }
    public boolean m_142079_() { return true; }

    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean value) { invisible = value; }
    public void m_20225_(boolean value) { }
    /**
     * The pose is ignored here; Minecraft's version of this method stores it in synched data.
     */
    public void m_20124_(Pose pose) { }
    public boolean m_5833_() { return false; }
    public boolean m_6144_() { return false; }

    public void m_6593_(@Nullable Component name) { customName = name; }
    public boolean m_8077_() { return customName != null; }
    @Nullable public Component m_7770_() { return customName; }
    public void m_20340_(boolean visible) { customNameVisible = visible; }
    public Component m_7755_() { return customName != null ? customName : Component.m_237115_(type.getDescriptionId()); }
    public String getScoreboardName() { return uuid.toString(); }

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public boolean m_6087_() { return false; }
    public Packet<ClientGamePacketListener> m_5654_() { return null; }

    @Nullable
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.m_7967_(item);
        return item;
    }

    // ---- riding ----

    public boolean m_7998_(Entity vehicle, boolean force) {
        // Refuses when this entity already rides anything; Minecraft's version of this method gets
        // off the old vehicle first, and also refuses a vehicle that is itself riding this entity.
        if (vehicle == this || this.vehicle != null || !force && !vehicle.m_7310_(this)) return false;
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.m_19956_(this, Entity::m_6034_);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    @Nullable public Entity m_20202_() { return vehicle; }
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    public boolean m_20363_(Entity entity) { return passengers.contains(entity); }

    /** The first passenger when it is alive, who steers. */
    @Nullable
    public LivingEntity m_146895_() { return !passengers.isEmpty() && passengers.get(0) instanceof LivingEntity living ? living : null; }

    protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }
    public double m_6048_() { return type.height() * 0.75D; }

    protected void m_19956_(Entity passenger, MoveFunction function) {
        // Minecraft's version of this method also adds the passenger's own riding offset to the
        // height.
        if (m_20363_(passenger)) function.m_20372_(passenger, x, y + m_6048_(), z);
    }

    /** Keeps a passenger on its seat; the level calls it each tick. */
    public void positionRiders() { for (Entity passenger : m_20197_()) m_19956_(passenger, Entity::m_6034_); }

    @FunctionalInterface
    public interface MoveFunction {
        void m_20372_(Entity entity, double x, double y, double z);
    }

    // ---- saving ----

    /** What a save writes of an entity: position, rotation, UUID, Forge's persistent data, custom name, then its own data. */
    public CompoundTag save() {
        // The layout is not Minecraft's: position sits under X, Y and Z rather than a Pos list,
        // rotation under Yaw and Pitch rather than Rotation, and motion, fire, fall distance and
        // the type id are not written.
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128362_("UUID", uuid);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        // Stored as plain text; Minecraft writes the custom name as JSON text.
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        tag.m_128379_("CustomNameVisible", customNameVisible);
        m_7380_(tag);
        return tag;
    }

    /** Reads back what a save wrote, into an entity made anew from its type. */
    public void load(CompoundTag tag) {
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"), tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
        setUUID(tag.m_128342_("UUID"));
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        customNameVisible = tag.m_128471_("CustomNameVisible");
        m_7378_(tag);
    }

    @Override public String toString() { return getClass().getSimpleName() + "#" + id; }
}
