package com.cysanex.common;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void localIpAddressIsOwnNonLoopbackIpv4OrNull() throws Exception {
		HashSet<String> ownAddresses = new HashSet<String>();
		for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
				if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
					ownAddresses.add(address.getHostAddress());
				}
			}
		}

		String ipAddress = Utils.getLocalIpAddress();

		if (ownAddresses.isEmpty()) {
			assertNull(ipAddress);
		} else {
			assertTrue(ownAddresses.contains(ipAddress));
		}
	}
}
