/*
 * Describes an ad slot by id, type, priority and name; AdLoader reads the id, type and priority
 * when it builds its loader.
 */
package ad.sdk;

public class AdSlot {
    public int priority;
    public String name;
    public String slotId;
    public int slotType;

    public int getPriority() {
        return priority;
    }

    public String getName() {
        return name;
    }

    public String getSlotId() {
        return slotId;
    }

    public int getSlotType() {
        return slotType;
    }

    public void setPriority( int priority ) {
        this.priority = priority;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public void setSlotId( String slotId ) {
        this.slotId = slotId;
    }

    public void setSlotType( int slotType ) {
        this.slotType = slotType;
    }

    /**
     * Collects the four values and copies them into a fresh AdSlot on build, so one builder can
     * produce several independent slots; values never set stay null or 0.
     */
    public static class AdSlotBuilder {
        public int priority;
        public String name;
        public String slotId;
        public int slotType;

        public AdSlotBuilder withPriority( final int priority ) {
            this.priority = priority;
            return this;
        }

        public AdSlotBuilder withName( final String name ) {
            this.name = name;
            return this;
        }

        public AdSlotBuilder withSlotId( final String slotId ) {
            this.slotId = slotId;
            return this;
        }

        public AdSlotBuilder withSlotType( final int slotType ) {
            this.slotType = slotType;
            return this;
        }

        /**
         * Later changes to the builder or to a returned slot do not affect each other, because
         * fields are copied by value and strings are immutable.
         */
        public AdSlot build() {
            final AdSlot slot = new AdSlot();
            slot.setSlotId(this.slotId);
            slot.setSlotType(this.slotType);
            slot.setPriority(this.priority);
            slot.setName(this.name);
            return slot;
        }
    }
}
