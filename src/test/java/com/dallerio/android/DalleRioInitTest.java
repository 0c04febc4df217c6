package com.dallerio.android;

import static org.junit.Assert.*;

import com.dallerio.android.constant.GaeaPayConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DalleRioInitTest extends SdkTestBase {
	@Test
	public void initAppliesTheServersConfig() {
		server.setOpenMulpay(1);
		initSdk();
		assertEquals(1, GaeaPayConstant.OPEN_MULPAY);
		assertNotNull(server.lastRequest("/sdk/init"));
	}
}
