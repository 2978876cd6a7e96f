package operator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the operator's provisioning server: answers a config download (AppConfig's
 * downloadServerConfig, GET config_url?cid=&lt;version code&gt;[&amp;domain=..][&amp;username=..])
 * with the settings it holds, as the {@code <setting key=".." value=".."/>} elements that the app
 * reads. Its settings are those of the bundled res/raw/config, with every server on this stand-in.
 */
final class ConfigEndpoint implements OperatorServer.Endpoint {

    /** The operator's settings, in the order they are sent. */
    private static final Map<String, String> SETTINGS = new LinkedHashMap<>();

    static {
        String base = OperatorServer.BASE_URL;
        String domain = OperatorServer.SIP_DOMAIN;
        SETTINGS.put("default_domain", domain + "|" + domain + "|5060");
        SETTINGS.put("default_contact_domain", domain);
        SETTINGS.put("http_profile_manager", base + OperatorServer.PROFILE_MANAGER_PATH);
        SETTINGS.put("xcap_server_url", base + "/xcap");
        SETTINGS.put("ft_http_server_url", base + "/ft");
        SETTINGS.put("log_server_url", base + "/log");
        SETTINGS.put("conference_factory", "sip:chatroom@" + domain);
        SETTINGS.put("disable_notifications_uri", "sip:gc-cf@" + domain);
        SETTINGS.put("latest_version", "1.0.0");
        SETTINGS.put("ringing_timeout", "60");
        SETTINGS.put("register_expire_time", "3600");
        SETTINGS.put("keep_alive_delay", "30");
        SETTINGS.put("rtcp_video_max_pkt_loss_ratio", "0.2");
        SETTINGS.put("rtcp_loss_calculation_interval", "5");
        SETTINGS.put("audio_codec_list", "PCMU,PCMA");
        SETTINGS.put("video_codec_list", "H264/97");
        SETTINGS.put("client_public_ip_addr", "");
        SETTINGS.put("sip_http_tunnel_type", "none");
        SETTINGS.put("rtp_http_tunnel_type", "none");
        SETTINGS.put("sip_http_tunnel_server", "127.0.0.1|443");
        SETTINGS.put("rtp_http_tunnel_server", "127.0.0.1|443");
        SETTINGS.put("hlr_forwarding_code", "93");
        SETTINGS.put("hlr_uncond_forwarding_code", "92");
        SETTINGS.put("hlr_forwarding_number", "4400");
        SETTINGS.put("rtp_test_server", "127.0.0.1|5000");
    }

    @Override
    public OperatorServer.Reply handle(OperatorServer.Request request) {
        if (!request.method.equals("GET")) {
            return OperatorServer.Reply.status(405);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><settings>");
        synchronized (SETTINGS) {
            for (Map.Entry<String, String> e : SETTINGS.entrySet()) {
                xml.append("<setting key=\"").append(OperatorServer.escape(e.getKey()))
                        .append("\" value=\"").append(OperatorServer.escape(e.getValue())).append("\"/>");
            }
        }
        xml.append("</settings>");
        return OperatorServer.Reply.xml(xml.toString());
    }
}
