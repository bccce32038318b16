package xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.lorderen.amtalee.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XmlLevelDocTest {

	/**
	 * A shipped level whose element count differs from Config's ends the process, and this run
	 * with it.
	 */
	@Test
	public void everyShippedLevelLoadsWithItsOffsets() {
		for (int level = 1; level <= Config.getLevelsQty(); level++)
			assertTrue(XmlLevelDoc.initLevel(RuntimeEnvironment.getApplication(), level));
		assertEquals(8, Config.getLevelNo(Config.getLevelsQty() - 1));

		// level 8 has offsetX="1" offsetY="1": the file's x="3" y="0" is board cell (1, 4)
		assertArrayEquals(new PointF[] { new PointF(1, 4), new PointF(1, 4) }, XmlLevelDoc.getPositions("prism", "position"));
		// a missing attribute reads as null
		assertNull(XmlLevelDoc.getTrapEdge("goal", "position")[0]);
	}
}
