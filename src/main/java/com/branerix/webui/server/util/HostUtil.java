package com.branerix.webui.server.util;

import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Static utility class to hold hostname methods
 */
public final class HostUtil
{
    /**
     * @return the canonical host name for the given host, or "unknown" if it cannot be resolved
     */
    public static String getFullyQualifiedHostName(String hostname)
    {
        // If the reverse lookup fails, getCanonicalHostName() returns the IP address as text
        // instead of a name.
        String fullyQualified = "";
        try {
            fullyQualified = InetAddress.getByName(hostname).getCanonicalHostName();
        } catch (UnknownHostException e) {
            // When the input is "unknown" from getLocalHostName(), the result is usually "unknown"
            // too.
            fullyQualified = "unknown";
        }
        return fullyQualified;
    }

    /**
     *
     * @return the simple hostname for this host
     */
    public static String getLocalHostName()
    {
        String localHostname;
        try {
            // This may be a short name; callers that need the full name pass it to
            // getFullyQualifiedHostName().
            localHostname = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            localHostname = "unknown";
        }
        return localHostname;
    }

    private HostUtil() {}

    /**
     * Prints the banner that asks to restart Tomcat so that a changed configuration takes effect.
     */
    public static void promptRestart(PrintStream printStream)
    {
        printStream.println("*********************************************************************************************************************");
        printStream.println("IMPORTANT! Restart the Tomcat webserver to activate the changed configuration!");
        printStream.println("*********************************************************************************************************************");
    }

    /**
     * test method
     */
    public final static void main(String[] args)
    throws UnknownHostException
    {
        String hostname = getLocalHostName();
        System.out.println("localhost     : "+hostname);
        // Unlike the helper methods, this line lets UnknownHostException propagate.
        System.out.println("localhost FQDN: "+InetAddress.getByName(hostname).getCanonicalHostName());
    }
}
