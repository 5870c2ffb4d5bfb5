package authusers;

/* The signed-in user. */
public class AuthUser {
}
