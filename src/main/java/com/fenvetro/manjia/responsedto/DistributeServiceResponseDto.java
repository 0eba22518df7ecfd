package com.fenvetro.manjia.responsedto;

public class DistributeServiceResponseDto {

    private String jid;
    private String name;
    private String session_id;


    public String getSessionId() {
        return session_id;
    }

    public DistributeServiceResponseDto setSessionId(String session_id) {
        this.session_id = session_id;
        return this;
    }

    public String getJid() {
        return jid;
    }

    public DistributeServiceResponseDto setJid(String jid) {
        this.jid = jid;
        return this;
    }

    public String getName() {
        return name;
    }

    public DistributeServiceResponseDto setName(String name) {
        this.name = name;
        return this;
    }
}
