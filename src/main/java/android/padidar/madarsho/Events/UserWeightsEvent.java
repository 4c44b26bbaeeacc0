/*
 * Carries a HashSet of UserWeight entries; the no-argument constructor leaves it null, and a given
 * set is stored as is, not copied.
 */
package android.padidar.madarsho.Events;

import android.padidar.madarsho.Dtos.SubDtos.UserWeight;

import java.util.HashSet;

public class UserWeightsEvent {

    public HashSet<UserWeight> userWeights;

    public UserWeightsEvent(){}

    public UserWeightsEvent(HashSet<UserWeight> userWeights){
        this.userWeights = userWeights;
    }
}
