package com.mirenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minelor.trump.manager.StorageUtil;
import com.mirenix.ui.AppTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A crash is written to the report folder with its whole cause chain and the app's version. */
@RunWith(AppTestRunner.class)
public class CrashHandlerTest {
	@Test
	public void theAppsHandlerWritesTheCrashWithItsCauseAndVersion() throws Exception {
		// VolleyApp installed it; uncaughtException then ends the process, so the test calls the step before.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
		handle.setAccessible(true);
		handle.invoke(CrashHandler.getInstance(), new IllegalStateException("outer", new ArithmeticException("inner")));

		File[] reports = new File(StorageUtil.getRootPath(), "report").listFiles();
		assertEquals(1, reports.length);
		assertTrue(reports[0].getName().matches("crash-\\d{8}-\\d{6}\\.txt"));
		Properties report = new Properties();
		try (FileInputStream in = new FileInputStream(reports[0])) {
			report.load(in);
		}
		assertTrue(report.getProperty("STACK_TRACE").contains("outer"));
		assertTrue(report.getProperty("STACK_TRACE").contains("ArithmeticException: inner"));
		assertEquals("1.0", report.getProperty("versionName"));
		assertEquals("robolectric", report.getProperty("MODEL"));
	}
}
