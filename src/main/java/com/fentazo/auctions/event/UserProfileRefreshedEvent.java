package com.fentazo.auctions.event;

/** The user profile was reloaded. */
public class UserProfileRefreshedEvent {
}
