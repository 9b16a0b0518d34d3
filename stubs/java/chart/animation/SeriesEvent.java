/* Stand-in for the gauge library's event: show a series after a delay, over a duration. */
package chart.animation;

public class SeriesEvent {

    public enum Type { EVENT_SHOW }

    public final Type type;
    public final boolean skipAnimation;
    public final long delay;
    public final long duration;

    private SeriesEvent(Builder builder) {
        type = builder.type;
        skipAnimation = builder.skipAnimation;
        delay = builder.delay;
        duration = builder.duration;
    }

    public static class Builder {
        private final Type type;
        private final boolean skipAnimation;
        private long delay;
        private long duration;

        public Builder(Type type, boolean skipAnimation) {
            this.type = type;
            this.skipAnimation = skipAnimation;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public SeriesEvent build() {
            return new SeriesEvent(this);
        }
    }
}
