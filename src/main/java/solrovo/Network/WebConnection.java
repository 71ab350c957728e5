/*
 * Builds GET requests to a directory script, sends them with URL.openStream and reads the reply
 * line by line. query turns each reply line containing "<LI>" into a User through parseInput,
 * while login and disconnect read the reply to its end and ignore it. Every MalformedURLException
 * or IOException is caught and dropped, so callers get no sign of failure.
 */
package solrovo.Network;

import solrovo.ChatManager.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

/*
{{{ public class WebConnection

Used to communicate with the perl script at scriptSite

*/

public class WebConnection {

protected String siteStr;

public static final String scriptSite = "http://chat-directory.example/cgi-bin/chat.pl";

/**
 * The parameters are joined into a query string that ends in "&". An int port needs no encoding
 * because it only has digits and possibly a minus sign.
 */
public WebConnection (String nick, String address, int port) {
	siteStr = scriptSite + "?" +
				"nick=" + encode (nick) + "&" +
				"address=" + encode (address) + "&" +
				"port=" + port + "&";
	}

public WebConnection (String nick, String address, String port) {
	siteStr = scriptSite + "?" +
				"nick=" + encode (nick) + "&" +
				"address=" + encode (address) + "&" +
				"port=" + encode (port) + "&";
	}

/**
 * String.valueOf turns a null argument into "null", so a null nick is sent as that text rather
 * than failing. UTF-8 is always supported, so the unencoded fallback is not expected to run.
 */
private static String encode (String s) {
	try {
		return URLEncoder.encode (String.valueOf (s), "UTF-8");
		}
	catch (UnsupportedEncodingException e) {
		return String.valueOf (s);
		}
	}

/*
{{{ public static Vector query ()
Returns a vector of users that are currently available
*/

public static Vector query () {
	// If the request fails, this returns an empty Vector, or the users parsed before the failure.
	Vector v = new Vector ();
	try {
		String urlStr = scriptSite + "?query=gall";
		System.out.println ("WebCon: URL = " + urlStr);
		URL url = new URL (urlStr);
		BufferedReader in = new BufferedReader (new InputStreamReader (url.openStream ()));
		String line;

		while ((line = in.readLine ()) != null) {
			if (isAHost (line)) {
				v.add (parseInput (line));
				}
			}
		in.close ();
		}
	catch (MalformedURLException e) {
		}
	catch (IOException e) {
		}
	return v;
	}
/*}}}*/

/*
{{{ public static void login (String nick, String address, int port)
Logs on to the server
*/

public static void login (String nick, String address, int port) {
	try {
		String urlStr = scriptSite + "?" + "query=login&" +
			"nick=" + encode (nick) + "&" +
			"address=" + encode (address) + "&" +
			"port=" + port;
		System.out.println ("WebCon: URL = " + urlStr);
		URL url = new URL (urlStr);
		BufferedReader in = new BufferedReader (new InputStreamReader (url.openStream ()));
		String line;

		// The reply is drained so the whole request completes, and its content is discarded.
		while ((line = in.readLine ()) != null) {
			}
		in.close ();
		}
	catch (MalformedURLException e) {
		}
	catch (IOException e) {
		}
	}
/*}}}*/

/*
{{{ public static void disconnect (String nick)
*/

public static void disconnect (String nick) {
	try {
		String urlStr = scriptSite + "?" + "query=disconnect&" +
			"nick=" + encode (nick);
		System.out.println ("WebCon: URL = " + urlStr);
		URL url = new URL (urlStr);
		BufferedReader in = new BufferedReader (new InputStreamReader (url.openStream ()));
		String line;

		while ((line = in.readLine ()) != null) {
			}
		in.close ();
		}
	catch (MalformedURLException e) {
		}
	catch (IOException e) {
		}
	}
/*}}}*/

/*
{{{ protected static boolean isAHost (String line)
*/

protected static boolean isAHost (String line) {
	// The match is case-sensitive and may occur anywhere in the line.
	if (line.indexOf ("<LI>") != -1) return true;
	return false;
	}
/*}}}*/

/*
{{{ protected static User parseInput (String line)
Parses a string to a User
*/

protected static User parseInput (String line) {
	int index = -1;
	String nick;
	String address;
	String port;

	line = line.substring (line.indexOf ("<LI>") + 4, line.length ());
	index = line.indexOf (":");
	nick = line.substring (0, index);
	line = line.substring (index + 1, line.length ());
	index = line.indexOf (":");
	address = line.substring (0, index);
	line = line.substring (index + 1, line.length ());
	index = line.indexOf (":");
	line = line.substring (index + 1, line.length ());
	index = line.indexOf (":");
	port = line.substring (0, index);
	line = line.substring (index + 1, line.length ());

	return new User (nick, address, port);
	}
/*}}}*/
}
/*}}}*/
