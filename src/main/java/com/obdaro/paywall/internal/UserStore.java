/*
 * Stores one signed-in user as JSON text in a single file, and subclasses supply the conversion in
 * both directions. getActiveUser reads the file, converts it and checks the user's age. It deletes
 * the file when parsing throws, when authData is null or when the age limit is reached, so later
 * calls return absent at once. setActiveUser overwrites the file, and a write failure is only
 * printed.
 */
package com.obdaro.paywall.internal;

import com.google.common.base.Optional;
import com.google.common.io.Files;
import com.obdaro.paywall.PaywallUser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.Clock;

/** Keeps the signed-in user as JSON in one file. */
public abstract class UserStore {
    private final File file;

    public UserStore(File file) {
        this.file = file;
    }

    public abstract String convertUserToJson(PaywallUser paywallUser);

    public abstract PaywallUser convertUserFromJson(String userStoreString);

    /** The stored user, or absent; a user signed in more than validDays ago is removed. */
    public Optional<PaywallUser> getActiveUser(Clock clock, int validDays) {
        if (!file.exists()) {
            return Optional.absent();
        }
        try {
            PaywallUser user = convertUserFromJson(Files.asCharSource(file, StandardCharsets.UTF_8).read());
            // The user stays valid while now is strictly before authorizedAt plus validDays; with
            // validDays 30 that is authorizedAt + 2,592,000,000 ms.
            if (user != null && user.authData != null && clock.millis()
                    < user.authData.getAuthorizedAtMs() + TimeUnit.DAYS.toMillis(validDays)) {
                return Optional.of(user);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        removeUser();
        return Optional.absent();
    }

    public void setActiveUser(PaywallUser user) {
        try {
            Files.asCharSink(file, StandardCharsets.UTF_8).write(convertUserToJson(user));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void removeUser() {
        file.delete();
    }
}
