/*
 * Holds fixed user-facing text (an error message and Portuguese source and footnote lines) and the
 * choice of export format. Every member is static, so callers read the values straight from the
 * class.
 */
package pt.vellavia.utils;

public final class Constants {

	public static final String PRIVACY_POLICY_ERROR_MESSAGE = "You must accept the latest Privacy Policy!";

	/**
	 * The text of NOTE_1 and NOTE_3 starts with one asterisk and NOTE_2 with two, so each reads as
	 * the footnote for a label marked with the same number of asterisks.
	 */
	public static final String FILE_SOURCE = "Fonte: My NET.mede - um serviço da Autoridade Nacional de Comunicações (ANACOM)";
	public static final String NOTE_1 = "* Elementos indicados pelo utilizador, exceto o Tipo de acesso na app NET.mede para Android ou iOS.";
	public static final String NOTE_2 = "** Opcionalmente indicado pelo utilizador ou recolhido automaticamente via GPS (mediante autorização do utilizador).";

	public static final String USER_INDICATED = "Elementos indicados pelo utilizador";
	public static final String USER_INFO_NOTE = "Elementos indicados pelo utilizador, exceto o Tipo de acesso na app NET.mede para Android ou iOS:";
	/**
	 * Same wording as USER_INFO_NOTE, with an added clause limiting it to when the device's Wi-Fi
	 * is turned off.
	 */
	public static final String USER_INFO_NOTE2 = "Elementos indicados pelo utilizador, exceto o Tipo de acesso na app NET.mede para Android ou iOS, quando o equipamento tiver o Wi-Fi desligado:";
	public static final String NOTE_3 = "* Em testes em acessos fixos, efetuados em Windows ou macOS, a utilização de ligação direta ao router ou via Wi-Fi é indicada pelo utilizador.";

	/**
	 * Export formats; CSV and XLSX are the only two values.
	 */
	public enum FORMAT {
		CSV, XLSX
	}

}
