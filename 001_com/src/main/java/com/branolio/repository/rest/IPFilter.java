package com.branolio.repository.rest;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.validator.routines.InetAddressValidator;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.restlet.routing.Filter;

/**
 * When enabled, lets through only calls from the trusted IP addresses set in the server settings.
 */
public class IPFilter extends Filter {

	private static volatile boolean enabled;
	private static volatile List<String> trustedIPs = new ArrayList<String>();

	public IPFilter(Context context) {
		super(context);
	}

	public static void setEnabled(boolean enabled) {
		IPFilter.enabled = enabled;
	}

	public static void setTrustedIPs(List<String> trustedIPs) {
		IPFilter.trustedIPs = trustedIPs != null ? new ArrayList<String>(trustedIPs) : new ArrayList<String>();
	}

	/**
	 * True for an IPv4 or IPv6 address literal.
	 */
	public static boolean isIPValid(String address) {
		return InetAddressValidator.getInstance().isValid(address);
	}

	@Override
	protected int beforeHandle(Request request, Response response) {
		if (enabled && !isTrusted(request.getClientInfo().getAddress())) {
			response.setStatus(new Status(Status.CLIENT_ERROR_FORBIDDEN,
					"The address " + request.getClientInfo().getAddress() + " is not a trusted IP address of this server."));
			return Filter.STOP;
		}
		return Filter.CONTINUE;
	}

	// Addresses are compared as addresses, so "::1" matches "0:0:0:0:0:0:0:1".
	private static boolean isTrusted(String address) {
		try {
			InetAddress client = InetAddress.getByName(address);
			for (String trustedIP : trustedIPs) {
				if (isIPValid(trustedIP) && InetAddress.getByName(trustedIP).equals(client)) {
					return true;
				}
			}
		} catch (UnknownHostException e) {
			// a literal address is never looked up, so this doesn't happen
		}
		return false;
	}
}
