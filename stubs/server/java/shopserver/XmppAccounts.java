// 本项目的替身商城服务器（stand-in shop server for this project）：为新注册的用户建立XMPP账号
// （prosody，见 stubs/prosody）。
package shopserver;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Registers an account on the loopback prosody (VirtualHost "localhost") with prosodyctl, using the
 * config stubs/prosody/prosody.cfg.lua (System property manjia.prosody.config overrides it).
 */
public class XmppAccounts {

    /** Returns true when prosodyctl registered the account. */
    public static boolean create(String jid, String password) {
        String cfg = new File(System.getProperty("manjia.prosody.config", "stubs/prosody/prosody.cfg.lua")).getAbsolutePath();
        try {
            Process p = new ProcessBuilder("prosodyctl", "--config", cfg, "register", jid, "localhost", password)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            return p.waitFor(30, TimeUnit.SECONDS) && p.exitValue() == 0;
        } catch (Exception e) {
            System.err.println("XMPP account " + jid + " not created: " + e);
            return false;
        }
    }
}
