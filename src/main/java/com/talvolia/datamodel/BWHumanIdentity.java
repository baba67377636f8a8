package com.talvolia.datamodel;

import com.mivaren.context.Address;
import com.mivaren.context.Attachment;
import com.mivaren.context.IdentityHuman;

import java.util.ArrayList;
import java.util.List;

/**
 * A person known to the fleet (assignee, customer, dispatcher, the user). A job without such a
 * person holds one with id 0.
 */
public class BWHumanIdentity {
    private int id;
    private List<String> privateKeys = new ArrayList<>();
    private List<BWPhone> phones = new ArrayList<>();
    private List<BWAddress> addresses = new ArrayList<>();
    private List<BWAttachment> attachments = new ArrayList<>();

    /**
     * A null identity gives the empty one (id 0).
     */
    public BWHumanIdentity(IdentityHuman identity) {
        if (identity == null) {
            return;
        }
        id = identity.Id();
        privateKeys.addAll(identity.PrivateKeys());
        for (IdentityHuman.Phone phone : identity.Phones()) {
            phones.add(new BWPhone(phone));
        }
        for (Address address : identity.Addresses()) {
            addresses.add(new BWAddress(address));
        }
        for (Attachment attachment : identity.Attachments()) {
            attachments.add(new BWAttachment(attachment));
        }
    }

    public void addAttachment(BWAttachment attachment) {
        attachments.add(attachment);
    }

    public List<BWAddress> getAddresses() {
        return addresses;
    }

    public List<BWAttachment> getAttachments() {
        return attachments;
    }

    public int getId() {
        return id;
    }

    public List<BWPhone> getPhones() {
        return phones;
    }

    public List<String> getPrivateKeys() {
        return privateKeys;
    }

    /**
     * Removes every attachment with this id.
     */
    public void removeAttachment(int attachmentId) {
        BWAttachment.removeFrom(attachments, attachmentId);
    }
}
