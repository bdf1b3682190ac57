// Stand-in for PMMO's CP_ResetXP.
package harmonised.pmmo.network.clientpackets;

public record CP_ResetXP() {
}
