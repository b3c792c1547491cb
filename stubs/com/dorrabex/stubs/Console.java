package com.dorrabex.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app under Robolectric with the stand-in head unit paired and powered,
 * and the media-store stand-in serving three tracks, and plays the phone's screen and touch from
 * lines on standard input (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {

	public static void main(String[] args) {
		Result r = new JUnitCore().run(Request.method(Console.class, "run"));
		if (!r.wasSuccessful()) {
			r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		HeadUnit unit = HeadUnit.pairAndPower();
		unit.log = System.out;
		Phone phone = Phone.start(unit);
		MediaStoreStub.install("Blue Road", "Night Drive", "Sunrise");
		System.out.println("ready: " + phone.current().getClass().getSimpleName());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			try {
				switch (w[0]) {
				case "tap":
					if (w.length > 2) {
						phone.tapRow(w[1], Integer.parseInt(w[2]));
					} else {
						phone.tap(w[1]);
					}
					break;
				case "longtap":
					phone.longTap(w[1]);
					break;
				case "drag":
					phone.drag(w[1], Integer.parseInt(w[2]));
					break;
				case "rotate":
					phone.rotate();
					break;
				case "key":
					phone.back();
					break;
				case "unit":
					int[] data = new int[w.length - 2];
					for (int i = 0; i < data.length; i++) {
						data[i] = Integer.decode(w[i + 2]);
					}
					unit.send(Integer.decode(w[1]), data);
					phone.settle();
					break;
				case "wait":
					phone.waitMs(Long.parseLong(w[1]));
					break;
				case "show":
					System.out.print(phone.show());
					break;
				case "shot":
					phone.shot(new File(w[1]));
					System.out.println("saved " + w[1]);
					break;
				default:
					System.out.println("? tap ID [ROW] | longtap ID | drag ID VALUE | key back | rotate | unit CMD BYTE... | wait MS | show | shot FILE.png");
				}
			} catch (RuntimeException e) {
				System.out.println("! " + e);
			}
		}
	}
}
