import javax.microedition.lcdui.Graphics;

// One firework of the rank-up screens: a shell rises to its burst point, bursts into sparks that
// fall and fade, and is done again. Positions are kept in 8.8 fixed point.
public final class Particle {
	static final int SPARKS = 12;
	static final int[] COLORS = {16724787, 16776960, 3407667, 6737151};
	// Sparks fly out along these directions, 8.8 fixed point on a unit circle.
	static final int[] DIRECTION_X = {256, 222, 128, 0, -128, -222, -256, -222, -128, 0, 128, 222};
	static final int[] DIRECTION_Y = {0, 128, 222, 256, 222, 128, 0, -128, -222, -256, -222, -128};
	public boolean done;
	int color;
	int x;
	int y;
	int burstY;
	int age;
	boolean big;
	final int[] sparkX = new int[SPARKS];
	final int[] sparkY = new int[SPARKS];
	final int[] speedX = new int[SPARKS];
	final int[] speedY = new int[SPARKS];

	public Particle(int kind, int index) {
		color = COLORS[kind % COLORS.length];
		// Shells start one after another: each index waits a few more steps before it is free.
		age = -index * 3;
		done = true;
	}

	// The callers pick x on a 640-wide layout and y on a 200-high one; both are scaled to the
	// 240x400 screen.
	public final void launch(int x, int y, boolean big) {
		this.x = (x * 240 / 640) << 8;
		this.y = 400 << 8;
		burstY = (y * 2) << 8;
		this.big = big;
		age = 0;
		done = false;
	}

	public final void step() {
		if (done) {
			return;
		}
		age++;
		if (y > burstY) {
			y -= 24 << 8;
			if (y <= burstY) {
				int speed = big ? 5 : 3;
				for (int spark = 0; spark < SPARKS; spark++) {
					sparkX[spark] = x;
					sparkY[spark] = burstY;
					speedX[spark] = DIRECTION_X[spark] * speed;
					speedY[spark] = DIRECTION_Y[spark] * speed;
				}
				age = 0;
			}
			return;
		}
		for (int spark = 0; spark < SPARKS; spark++) {
			sparkX[spark] += speedX[spark];
			sparkY[spark] += speedY[spark];
			// gravity pulls the sparks down a little more each step
			speedY[spark] += 40;
		}
		if (age > 18) {
			done = true;
		}
	}

	public final void paint(Graphics graphics) {
		if (done) {
			return;
		}
		graphics.setColor(color);
		if (y > burstY) {
			graphics.fillRect((x >> 8) - 1, y >> 8, 3, 6);
			return;
		}
		int size = age < 10 ? 4 : 2;
		for (int spark = 0; spark < SPARKS; spark++) {
			graphics.fillRect(sparkX[spark] >> 8, sparkY[spark] >> 8, size, size);
		}
	}
}
