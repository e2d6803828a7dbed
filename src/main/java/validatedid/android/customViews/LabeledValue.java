package validatedid.android.customViews;

/**
 * Clase que almacena valores con su respectivo texto.
 */
public class LabeledValue {
	/**
	 * A no-argument instance keeps "" and 0. Text has no setter, so only the two-argument
	 * constructor sets it.
	 */
	private String text =  "";
	private int value = 0;
	
	public LabeledValue() {		
	}

	public int getValue () { return this.value; }
	public String getText() { return this.text; }
	
	public void setValue(int val) { value = val; }
	
	/**
	 * Constructor que incluye el texto y su valor
	 * 
	 * @param t texto de la etiqueta
	 * @param v valor
	 */
	public LabeledValue(String t, int v)
	{
		this.text = t;
		this.value = v;
	}
}
