// Stand-in for PMMO's CP_UpdateExperience.
package harmonised.pmmo.network.clientpackets;

import harmonised.pmmo.storage.Experience;

public record CP_UpdateExperience(String skill, Experience experience, long change) {
}
