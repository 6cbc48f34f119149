// Stand-in for the Smooch chat SDK's User: the current user and the profile fields set on it,
// kept locally.
package io.smooch.core;

import java.util.HashMap;
import java.util.Map;

public class User {

  private static User currentUser = new User(null);

  private final String userId;
  private final Map<String, Object> properties = new HashMap<>();
  private String email;
  private String firstName;
  private String lastName;

  User(String userId) {
    this.userId = userId;
  }

  /** The logged-in user, or an anonymous one (no user id) before login and after logout. */
  public static User getCurrentUser() {
    return currentUser;
  }

  static void setCurrentUser(User user) {
    currentUser = user;
  }

  public String getUserId() {
    return userId;
  }

  /** Adds to the custom properties; keys already set keep their place and take the new value. */
  public void addProperties(Map<String, Object> added) {
    properties.putAll(added);
  }

  public Map<String, Object> getProperties() {
    return properties;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }
}
