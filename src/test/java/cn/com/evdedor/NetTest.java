/*
 * Checks how two page-fetching helpers report failures: NetTool.DownToText must return the string
 * "timeout" for a port that is bound but never answers, and "noNet" for a port where nothing
 * listens. Glob.DownToText must throw for a page the server lacks.
 */
package cn.com.evdedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.com.calnovan.Glob;
import cn.com.calnovan.NetTool;

import java.net.ServerSocket;

import org.junit.Test;

public class NetTest extends AppTestBase {

	@Test
	public void netToolAnswersTimeoutAndNoNetInsteadOfThrowing() throws Exception {
		// Nothing accepts or answers on this bound socket while the request runs, so the fetch has
		// to end by timing out.
		try (ServerSocket silent = new ServerSocket(0)) {
			assertEquals("timeout", NetTool.DownToText("http://127.0.0.1:" + silent.getLocalPort() + "/rom/rom.htm"));
		}
		// Binding port 0 and closing at once yields a free port number with no listener, so the
		// connection is refused.
		int closed;
		try (ServerSocket gone = new ServerSocket(0)) {
			closed = gone.getLocalPort();
		}
		assertEquals("noNet", NetTool.DownToText("http://127.0.0.1:" + closed + "/rom/rom.htm"));
	}

	@Test
	public void globDownToTextThrowsWhenThePageIsMissing() {
		// Any exception passes; the empty catch is the success path, and reaching fail() means the
		// call returned.
		try {
			Glob.DownToText("http://apphost.example/rom/missing.htm");
			fail("no exception");
		} catch (Exception expected) {
		}
	}
}
