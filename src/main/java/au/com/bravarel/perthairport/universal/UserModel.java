/*
 * Holds a user's uid and token, set directly or read from a JSON map whose uid and token values
 * must be strings.
 */
package au.com.bravarel.perthairport.universal;

import androidx.annotation.Nullable;

import java.util.Map;

public class UserModel
{
    public String uid;
    public String token;

    public UserModel()
    {
        this.token = null;
        this.uid = null;
    }

    public UserModel(String uid, String token)
    {
        this.uid = uid;
        this.token = token;
    }

    public static @Nullable UserModel fromJson(@Nullable Map<String, Object> jsonMap)
    {
        if(jsonMap == null)
            return null;

        UserModel userModel = new UserModel();
        userModel.uid = (String) jsonMap.get("uid");
        userModel.token = (String) jsonMap.get("token");
        return userModel;
    }

    /**
     * Checks only the token, so a user with a token but no uid still counts as having one.
     */
    public boolean hasToken()
    {
        return token != null;
    }
}
