/*
 * Produces a slow back-and-forth x/y offset in the range -1 to +1 by registering a task on a
 * FrameLoop between start() and stop(). Each tick moves both axes by their step, reverses them at
 * the bounds and passes the pair to the TiltListener.
 */
package de.fenvemex.daynightwallpaper;

/**
 * Simple tilt source, that creates an "tilt" in 2 directions (x,y) by simple
 * oscillation.
 */
public class OscillatingTiltSource implements Renderable {

    private static final String TAG = OscillatingTiltSource.class.getName();

    private static float STEP_X = 0.001f;
    private static float STEP_Y = 0.0005f;
    private FrameLoop.FrameTask frameTask;
    private FrameLoop source;

    public interface TiltListener {
        void onOffset(float xOffset, float yOffset);
    }

    private float stepX = STEP_X;
    private float stepY = STEP_Y;

    private TiltListener listener;




    public OscillatingTiltSource(FrameLoop source, TiltListener listener) {
        this.listener = listener;
        this.source = source;

        frameTask = new FrameLoop.FrameTask() {
            // Both axes start at -1 moving upwards; the state lives in the task, so it carries
            // over across stop() and start().
            float x = -1f;
            float xDir = 1f;
            float y = -1f;
            float yDir = 1f;

            @Override
            public boolean update() {
                x += stepX * xDir;

                // An overshoot is clamped to the bound and the direction flips; at the default
                // step x needs 2000 ticks per sweep, 80 s at the loop's 40 ms tick.
                if(x > 1) {
                    x = 1;
                    xDir = -1f;
                } else if(x < -1) {
                    x = -1;
                    xDir = 1f;
                }

                y += stepY * yDir;

                if(y > 1) {
                    y = 1;
                    yDir = -1f;
                } else if(y < -1) {
                    y = -1;
                    yDir = 1f;
                }

                listener.onOffset(x,y);

                // Always asks the loop for a redraw, since the offsets change on every tick.
                return true;
            }
        };
    }


    @Override
    public void start() {
        source.addTask(frameTask);
    }

    public void setSpeed(int speed) {
        // The step grows linearly with speed: speed 10 gives v = 1 and doubles both steps, so x
        // moves 0.002 per tick; the task reads the new steps on its next tick.
        float v = speed / 10f;
        stepX = STEP_X + STEP_X * v;
        stepY = STEP_Y + STEP_Y * v;
    }

    @Override
    public void stop() {
        source.removeTask(frameTask);
    }
}
