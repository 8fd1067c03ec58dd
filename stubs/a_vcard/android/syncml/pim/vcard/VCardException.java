/*
 * Stand-in for the a_vcard library's VCardException, which no registry serves: the contacts
 * export declares it. The vCard text itself is handled by ez-vcard.
 */
package a_vcard.android.syncml.pim.vcard;

/**
 * Only a no-argument constructor exists here, while the library's class also takes a message.
 */
public class VCardException extends Exception {
}
