// Stand-in for Firebase's RemoteMessage: a push message with its data map and optional notification,
// built with the public constructors.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> datos;
    private final Notification notificacion;

    /**
     * Absent from the real class, which is built with RemoteMessage.Builder; a null map becomes an
     * empty one here.
     */
    public RemoteMessage(Map<String, String> datos, Notification notificacion) {
        this.datos = datos != null ? datos : new HashMap<String, String>();
        this.notificacion = notificacion;
    }

    public Map<String, String> getData() {
        return datos;
    }

    public Notification getNotification() {
        return notificacion;
    }

    public static class Notification {

        private final String titulo;
        private final String cuerpo;
        private final String clickAction;

        public Notification(String titulo, String cuerpo, String clickAction) {
            this.titulo = titulo;
            this.cuerpo = cuerpo;
            this.clickAction = clickAction;
        }

        public String getTitle() {
            return titulo;
        }

        public String getBody() {
            return cuerpo;
        }

        public String getClickAction() {
            return clickAction;
        }
    }
}
