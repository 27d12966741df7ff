package com.garberia.cmdsbase.sleep;

import com.garberia.cmdsbase.Host;
import com.garberia.cmdsbase.util.MusicPlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.garberia.cmdsbase")
public class ScratchTest {
	@Test
	public void clock() throws Exception {
		System.out.println("MP0 " + MusicPlayer.newInstance());
		Host.server();
		System.out.println("MP1 " + MusicPlayer.newInstance() + " " + java.lang.reflect.Modifier.toString(MusicPlayer.class.getDeclaredField("instance").getModifiers()));
	}
}
