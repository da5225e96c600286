package cc.miratia;

import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each resource that res/ holds sits on the id that the hand-kept R.java gives it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void resourcesKeepTheIdsOfRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		List<String> drift = new ArrayList<String>();
		for (Class<?> type : R.class.getClasses()) {
			String typeName = type.getSimpleName();
			if (typeName.equals("styleable")) {
				continue;
			}
			for (Field f : type.getFields()) {
				if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				int id = f.getInt(null);
				int found = res.getIdentifier(f.getName(), typeName, "cc.miratia");
				if (found != 0 && found != id) {
					drift.add(typeName + "/" + f.getName() + " is 0x" + Integer.toHexString(found)
							+ ", R.java 0x" + Integer.toHexString(id));
				}
				String held = null;
				try {
					held = res.getResourceName(id);
				} catch (Resources.NotFoundException e) {
					// nothing in res/ on this id
				}
				if (held != null && !held.replace('.', '_').equals("cc_miratia:" + typeName + "/" + f.getName())) {
					drift.add("0x" + Integer.toHexString(id) + " holds " + held + ", R.java "
							+ typeName + "/" + f.getName());
				}
			}
		}
		assertTrue(drift.toString(), drift.isEmpty());
	}
}
