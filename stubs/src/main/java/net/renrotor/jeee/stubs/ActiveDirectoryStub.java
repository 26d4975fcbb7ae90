/*
 * Stand-in, not the real thing: a plain in-memory LDAP server (UnboundID LDAP SDK) playing the
 * Active Directory that ActiveDirectoryRealm.main binds to. It holds DC=corp,DC=example, the user
 * CN=user01 (userPrincipalName user01@corp.example, password "<password>" unless another is given)
 * and the entry CN=jdoe,DC=corp,DC=example that the main reads. Like AD it takes a simple bind by
 * userPrincipalName; a wrong password gets invalidCredentials. It listens on 127.0.0.1 only.
 * Run: java -jar stubs/target/jeee-stubs-1.0.0-exec.jar [port [password]]   (port 10389 by default)
 */
package net.renrotor.jeee.stubs;

import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;

public class ActiveDirectoryStub {

	private static final String BASE_DN = "DC=corp,DC=example";

	public static InMemoryDirectoryServer start(int port, String password) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
		config.setSchema(null);
		config.setGenerateOperationalAttributes(false);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), port, null));
		InMemoryDirectoryServer[] server = new InMemoryDirectoryServer[1];
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
				// AD takes "user@domain" as bind name: look the user up by userPrincipalName
				String name = request.getRequest().getBindDN();
				if (name.indexOf('@') < 0 || name.indexOf('=') >= 0) {
					return;
				}
				SearchResultEntry user = server[0].searchForEntry(BASE_DN, SearchScope.SUB,
						Filter.createEqualityFilter("userPrincipalName", name));
				if (user == null) {
					throw new LDAPException(ResultCode.INVALID_CREDENTIALS);
				}
				request.setRequest(new SimpleBindRequest(user.getDN(), request.getRequest().getPassword().getValue()));
			}
		});
		server[0] = new InMemoryDirectoryServer(config);
		server[0].add("dn: " + BASE_DN, "objectClass: top", "objectClass: domain", "dc: corp");
		server[0].add("dn: CN=user01," + BASE_DN, "objectClass: top", "objectClass: person",
				"objectClass: organizationalPerson", "objectClass: user", "cn: user01", "sn: user01",
				"sAMAccountName: user01", "userPrincipalName: user01@corp.example", "userPassword: " + password);
		server[0].add("dn: CN=jdoe," + BASE_DN, "objectClass: top", "objectClass: person",
				"objectClass: organizationalPerson", "objectClass: user", "cn: jdoe", "sn: Doe",
				"givenName: John", "displayName: John Doe", "sAMAccountName: jdoe",
				"userPrincipalName: jdoe@corp.example", "mail: jdoe@corp.example");
		server[0].startListening();
		return server[0];
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10389;
		start(port, args.length > 1 ? args[1] : "<password>");
		System.out.println("Active Directory stand-in on ldap://127.0.0.1:" + port + " (" + BASE_DN + ")");
	}

}
