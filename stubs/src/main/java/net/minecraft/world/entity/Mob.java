// Stand-in for Minecraft's Mob: goals run each tick, a target, straight-line navigation, looking,
// sight, and melee attacks by the attack damage attribute.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private final Sensing sensing = new Sensing(this);
    @Nullable private LivingEntity target;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (level != null && !level.f_46443_) m_8099_();
    }

    protected void m_8099_() { }

    public static AttributeSupplier.Builder m_21552_() {
        return AttributeSupplier.builder().add(Attributes.f_22276_).m_22268_(Attributes.f_22279_, 0.25D)
                .add(Attributes.f_22281_).m_22268_(Attributes.f_22277_, 16.0D);
    }

    @Nullable public LivingEntity m_5448_() { return target; }
    public void m_6710_(@Nullable LivingEntity target) { this.target = target; }

    public PathNavigation m_21573_() { return navigation; }
    public LookControl m_21563_() { return lookControl; }
    public Sensing m_21574_() { return sensing; }

    /**
     * m_21530_, m_21553_ and m_21409_ have empty bodies here, so what they set is never kept.
     */
    public void m_21530_() { }
    public void m_21557_(boolean value) { noAi = value; }
    public void m_21553_(boolean value) { }
    public void m_21409_(EquipmentSlot slot, float chance) { }

    public boolean m_7327_(Entity target) {
        // Only the attack damage attribute counts here; Minecraft also adds enchantment bonuses,
        // knockback and fire aspect.
        float damage = (float) m_21051_(Attributes.f_22281_).getValue();
        return target.m_6469_(m_269291_().mobAttack(this), damage);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) { return m_6071_(player, hand); }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    public void m_8107_() {
        if (noAi) return;
        if (target != null && !target.m_6084_()) target = null;
        targetSelector.tick();
        f_21345_.tick();
        navigation.tick();
    }
}
