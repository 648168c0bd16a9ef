/*
 * Stand-in for the cards library it.gmariotti.cardslib, written for this project from the app's
 * calls (no registry serves the library).
 */
package it.gmariotti.cardslib.library.prototypes;

/**
 * A section title shown above the card at firstPosition of a SectionedCardAdapter's cards.
 */
public class CardSection {
	int firstPosition;
	int sectionedPosition;
	private String title;

	public CardSection(int firstPosition, String title) {
		this.firstPosition = firstPosition;
		this.title = title;
	}

	/**
	 * @return the row of this title in the sectioned list, counting the titles above it
	 */
	public int getSectionedPosition() {
		return sectionedPosition;
	}

	public String getTitle() {
		return title;
	}
}
